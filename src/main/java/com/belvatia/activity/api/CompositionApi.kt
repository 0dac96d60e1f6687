/*
 * Declares the composition endpoints: popular searches, grade selection, writing detail and index,
 * unit and material compositions, paged writing lists and course-book model texts. Every method is
 * a suspend function returning Response, so it must be called from a coroutine. An HTTP error
 * status comes back as an unsuccessful response rather than an exception. Paging values such as
 * page_count and page are passed straight through as query values.
 */
package com.belvatia.activity.api

import com.belvatia.activity.data.model.BaseBean
import com.belvatia.activity.data.model.tools.CompositionDetail
import com.belvatia.activity.data.model.tools.CompositionGradeBean
import com.belvatia.activity.data.model.tools.CompositionHomeBean
import com.belvatia.activity.data.model.tools.CompositionListBean
import com.belvatia.activity.data.model.tools.CompositionNewHomeBean
import com.belvatia.activity.data.model.tools.MaterialCompositionDetail
import com.belvatia.activity.data.model.tools.SearchHotWordBean
import com.belvatia.activity.data.model.tools.SyncCompositionBean
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface CompositionApi {
    @GET("/api/app_client/special_practice/composition_popular_search")
    suspend fun getCompositionPopularSearch(): Response<SearchHotWordBean>

    @GET("/api/app_client/special_practice/get_composition_grade_info")
    suspend fun getCompositionGradeInfo(): Response<CompositionGradeBean>

    /**
     * Grade and term are changed together in one form post, and both are required Ints.
     */
    @FormUrlEncoded
    @POST("/api/app_client/special_practice/change_composition_grade")
    suspend fun changeCompositionGrade(@Field("grade_id") gradeId: Int,
                                       @Field("term_id") term_id: Int): Response<BaseBean>

    @GET("/api/app_client/special_practice/get_writing_info")
    suspend fun getWritingInfo(@Query("writing_id") writingId: Int): Response<CompositionDetail>


    @GET("/api/app_client/special_practice/get_writing_index")
    suspend fun getWritingIndex(): Response<CompositionHomeBean>

    /**
     * grade and term are nullable, and a null value is left out of the query. Passing both as null
     * requests the endpoint with no parameters at all.
     */
    @GET("/api/app_client/special_practice/unit_composition")
    suspend fun getUnitComposition(@Query("grade") grade: Int?,
                                   @Query("term") term: Int?): Response<CompositionNewHomeBean>

    @GET("/api/app_client/special_practice/get_writing_material_info")
    suspend fun getWritingMaterialInfo(@Query("writing_id") writingId: Int): Response<MaterialCompositionDetail>

    @GET("/api/app_client/special_practice/get_writing_material_list")
    suspend fun getWritingMaterialList(@Query("type_id") typeId: String,
                                       @Query("page_count") pageCount: Int,
                                       @Query("page") page: Int): Response<CompositionListBean>

    /**
     * Shares its path with searchWritingByKeyword. The two calls differ only in whether grade or
     * key_word is sent, and both results parse into CompositionListBean.
     */
    @GET("/api/app_client/special_practice/get_writing_list")
    suspend fun getWritingList(@Query("grade") grade: String,
                               @Query("page_count") pageCount: Int,
                               @Query("page") page: Int): Response<CompositionListBean>

    /**
     * Same path and paging fields as getWritingList, but it sends key_word in place of grade.
     */
    @GET("/api/app_client/special_practice/get_writing_list")
    suspend fun searchWritingByKeyword(@Query("key_word") keyWord: String,
                                       @Query("page_count") pageCount: Int,
                                       @Query("page") page: Int): Response<CompositionListBean>

    /**
     * Takes page but no page_count, unlike the writing lists, so the client does not set a page
     * size here.
     */
    @GET("/api/app_client/course_book/get_model_text_list")
    suspend fun getModelTextList(@Query("content_id") contentId: String,
                                 @Query("page") page: Int): Response<CompositionListBean>

    /**
     * Parses into SyncCompositionBean rather than the CompositionListBean that getModelTextList
     * returns for the same kind of content_id.
     */
    @GET("/api/app_client/course_book/course_book_composition")
    suspend fun getCourseBookComposition(@Query("content_id") contentId: String): Response<SyncCompositionBean>
}
