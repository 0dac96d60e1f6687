/*
 * Exposes one suspend call to the signAndReceiveScholarship endpoint on secondaryApi, wrapped by
 * callApiSafely into a Resource. Callers use the lazily created shared instance.
 */
package com.belvatia.activity.http.repository

import com.belvatia.activity.api.ScholarshipSignService
import com.belvatia.activity.data.model.Resource
import com.belvatia.activity.data.model.scholar.SignAndReceiveBean

class ScholarRepository : BaseRepository<ScholarshipSignService>() {

    suspend fun signAndReceiveScholarship(): Resource<SignAndReceiveBean> {
        return callApiSafely {
            secondaryApi.signAndReceiveScholarship()
        }
    }

    companion object {
        val instance: ScholarRepository by lazy { ScholarRepository() }
    }
}
