/*
 * Maps each layout resource name to a fixed int id, so code can refer to a layout by a Java name
 * and pass the int to Android calls that take a layout id, such as Activity.setContentView or
 * LayoutInflater.inflate. All 677 constants share the upper half 0x7f0c. Their lower halves run
 * without a gap from 0x0000 to 0x02a4, following the character-code order of the names. The class
 * holds no state and no logic: it is only read, never called, and it cannot be instantiated. A
 * name read here resolves to a layout only if the same id exists in the resource table the running
 * app loads.
 */
package com.belvatia.activity;

/**
 * The class is final and has only a private constructor, so it can be neither subclassed nor
 * instantiated; it acts purely as a namespace for the static fields below. Each field is a static
 * final int set from a constant expression, which Java treats as a compile-time constant. Classes
 * compiled against it copy the literal value into their own bytecode, and they may also use it as
 * a switch case label. So changing a value here does not change what already compiled callers
 * pass: they keep the old number until they are recompiled.
 */
public final class R$layout {
    /**
     * This is the first entry, with lower half 0x0000, so its position in the sequence is 0. It
     * sorts ahead of every abc_ name because the ordering is by character code, and the underscore
     * (0x5F) is lower than any lowercase letter (0x61 to 0x7A). In decimal the value is 2131492864
     * (127 × 16777216 + 12 × 65536), which is the form a printed int id takes. Subtracting that
     * base from any decimal id in this class gives its position in this list.
     */
    public static final int _loading_layout_empty = 0x7f0c0000;
    /**
     * This entry shows the prefix rule of the ordering: a name that is a full prefix of another
     * sorts first. So _loading_layout_empty (0x0000) comes before _loading_layout_empty_4_bg
     * (0x0001). Each step down the list adds exactly one, so the lower 16 bits of any constant
     * equal its zero-based index in this list; here that index is 1.
     */
    public static final int _loading_layout_empty_4_bg = 0x7f0c0001;
    public static final int _loading_layout_error = 0x7f0c0002;
    /**
     * This is the last of the four _loading_layout_ names, which take indices 0 through 3. The
     * group is contiguous only because the names share a prefix and sort together. The ids encode
     * nothing about grouping, so a range check over ids stands for a name family only while this
     * exact ordering holds.
     */
    public static final int _loading_layout_loading = 0x7f0c0003;
    /**
     * The abc_ family starts here and fills indices 4 through 31 (0x0004 to 0x001f), 28 constants
     * in all. Because names sort by character code, abc_action_bar_title_item precedes
     * abc_action_bar_up_container: the comparison reaches the first differing characters, 't' and
     * 'u', and 't' is lower.
     */
    public static final int abc_action_bar_title_item = 0x7f0c0004;
    public static final int abc_action_bar_up_container = 0x7f0c0005;
    public static final int abc_action_menu_item_layout = 0x7f0c0006;
    public static final int abc_action_menu_layout = 0x7f0c0007;
    public static final int abc_action_mode_bar = 0x7f0c0008;
    /**
     * Within abc_action_mode_ the bare abc_action_mode_bar (0x0008) precedes
     * abc_action_mode_close_item_material (0x0009), because 'b' is lower than 'c' at the first
     * differing character.
     */
    public static final int abc_action_mode_close_item_material = 0x7f0c0009;
    public static final int abc_activity_chooser_view = 0x7f0c000a;
    public static final int abc_activity_chooser_view_list_item = 0x7f0c000b;
    public static final int abc_alert_dialog_button_bar_material = 0x7f0c000c;
    public static final int abc_alert_dialog_material = 0x7f0c000d;
    public static final int abc_alert_dialog_title_material = 0x7f0c000e;
    public static final int abc_cascading_menu_item_layout = 0x7f0c000f;
    public static final int abc_dialog_title_material = 0x7f0c0010;
    public static final int abc_expanded_menu_layout = 0x7f0c0011;
    public static final int abc_list_menu_item_checkbox = 0x7f0c0012;
    public static final int abc_list_menu_item_icon = 0x7f0c0013;
    public static final int abc_list_menu_item_layout = 0x7f0c0014;
    public static final int abc_list_menu_item_radio = 0x7f0c0015;
    public static final int abc_popup_menu_header_item_layout = 0x7f0c0016;
    public static final int abc_popup_menu_item_layout = 0x7f0c0017;
    public static final int abc_screen_content_include = 0x7f0c0018;
    public static final int abc_screen_simple = 0x7f0c0019;
    public static final int abc_screen_simple_overlay_action_mode = 0x7f0c001a;
    public static final int abc_screen_toolbar = 0x7f0c001b;
    public static final int abc_search_dropdown_item_icons_2line = 0x7f0c001c;
    public static final int abc_search_view = 0x7f0c001d;
    public static final int abc_select_dialog_material = 0x7f0c001e;
    /**
     * abc_tooltip closes the abc_ family at 0x001f, which is index 31 and decimal 2131492895. The
     * next name begins "ac", and it sorts after every "ab" name because 'b' is lower than 'c' at
     * the second character.
     */
    public static final int abc_tooltip = 0x7f0c001f;
    /**
     * The activity_ family opens here and covers indices 32 to 83 (0x0020 to 0x0053), 52
     * constants. Calls such as Activity.setContentView accept any int. The compiler therefore
     * cannot catch a constant of another resource type passed in place of one of these, and the
     * mismatch shows only at runtime, when no layout is found under that id.
     */
    public static final int activity_about_us = 0x7f0c0020;
    public static final int activity_account_cancellation = 0x7f0c0021;
    public static final int activity_account_management = 0x7f0c0022;
    public static final int activity_arithmetic_answer = 0x7f0c0023;
    public static final int activity_arithmetic_skill = 0x7f0c0024;
    /**
     * Worked lookup: activity_base has lower half 0x0025, which is 2 × 16 + 5 = 37. That makes it
     * the 38th constant counting from one, and its decimal id is 2131492864 + 37 = 2131492901.
     */
    public static final int activity_base = 0x7f0c0025;
    /**
     * activity_base_catalog and activity_base_result follow activity_base because of the prefix
     * rule, and 'c' sorts before 'r' between them. That gives 0x0026 and 0x0027, indices 38 and
     * 39.
     */
    public static final int activity_base_catalog = 0x7f0c0026;
    public static final int activity_base_result = 0x7f0c0027;
    public static final int activity_browser = 0x7f0c0028;
    public static final int activity_change_name = 0x7f0c0029;
    public static final int activity_character_stage = 0x7f0c002a;
    public static final int activity_composition = 0x7f0c002b;
    public static final int activity_composition_detail = 0x7f0c002c;
    public static final int activity_composition_list = 0x7f0c002d;
    public static final int activity_composition_sync_material = 0x7f0c002e;
    public static final int activity_debug = 0x7f0c002f;
    public static final int activity_dictation_result = 0x7f0c0030;
    public static final int activity_dictation_second = 0x7f0c0031;
    public static final int activity_dictation_select_word = 0x7f0c0032;
    public static final int activity_dictation_stage = 0x7f0c0033;
    public static final int activity_dictation_third = 0x7f0c0034;
    public static final int activity_endisable_service = 0x7f0c0035;
    public static final int activity_eye_protection = 0x7f0c0036;
    public static final int activity_learn_word = 0x7f0c0037;
    public static final int activity_listening_answer = 0x7f0c0038;
    public static final int activity_login = 0x7f0c0039;
    public static final int activity_login_code = 0x7f0c003a;
    /**
     * activity_main has lower half 0x003b = 3 × 16 + 11 = 59, giving decimal 2131492923. A decimal
     * like this appears when an id is printed without resolving its name; subtract the base
     * 2131492864 and count down this list to get the name back.
     */
    public static final int activity_main = 0x7f0c003b;
    public static final int activity_message = 0x7f0c003c;
    public static final int activity_personal = 0x7f0c003d;
    public static final int activity_privacy_setting = 0x7f0c003e;
    public static final int activity_qiyu_message = 0x7f0c003f;
    public static final int activity_question_feed_back = 0x7f0c0040;
    public static final int activity_search_video = 0x7f0c0041;
    public static final int activity_select_character = 0x7f0c0042;
    public static final int activity_service_center = 0x7f0c0043;
    public static final int activity_setting = 0x7f0c0044;
    public static final int activity_show_subject = 0x7f0c0045;
    public static final int activity_sketch = 0x7f0c0046;
    public static final int activity_speaking_feedback = 0x7f0c0047;
    public static final int activity_splash = 0x7f0c0048;
    public static final int activity_subject_class = 0x7f0c0049;
    public static final int activity_subject_exam = 0x7f0c004a;
    public static final int activity_subject_exam_start = 0x7f0c004b;
    public static final int activity_subject_exercise = 0x7f0c004c;
    public static final int activity_subject_main_new = 0x7f0c004d;
    public static final int activity_subject_video = 0x7f0c004e;
    public static final int activity_switch_book = 0x7f0c004f;
    public static final int activity_test = 0x7f0c0050;
    public static final int activity_word_exercise = 0x7f0c0051;
    public static final int activity_xxb_feed_back = 0x7f0c0052;
    /**
     * activity_xxb_feed_back (0x0052) precedes activity_xxb_feedback_complete (0x0053). Both share
     * the leading "activity_xxb_feed", and after that '_' (0x5F) sorts before 'b' (0x62). The
     * second is index 83, the end of the activity_ family.
     */
    public static final int activity_xxb_feedback_complete = 0x7f0c0053;
    /**
     * ask_and_answer_down_load_dialog stands alone at 0x0054, index 84. "as" sorts after every
     * "ac" name above and before "au" on the next line.
     */
    public static final int ask_and_answer_down_load_dialog = 0x7f0c0054;
    public static final int auto_footer = 0x7f0c0055;
    public static final int brvah_quick_view_load_more = 0x7f0c0056;
    public static final int crop__activity_crop = 0x7f0c0057;
    /**
     * custom_dialog is index 88 (0x0058). The two default_ names follow at 89 and 90, with footer
     * before header because 'f' is lower than 'h'.
     */
    public static final int custom_dialog = 0x7f0c0058;
    public static final int default_footer = 0x7f0c0059;
    public static final int default_header = 0x7f0c005a;
    /**
     * The design_ family covers indices 91 to 104 (0x005b to 0x0068), 14 constants.
     * design_layout_snackbar and design_layout_snackbar_include sit at 93 and 94, adjacent because
     * of the prefix rule.
     */
    public static final int design_bottom_navigation_item = 0x7f0c005b;
    public static final int design_bottom_sheet_dialog = 0x7f0c005c;
    public static final int design_layout_snackbar = 0x7f0c005d;
    public static final int design_layout_snackbar_include = 0x7f0c005e;
    public static final int design_layout_tab_icon = 0x7f0c005f;
    public static final int design_layout_tab_text = 0x7f0c0060;
    public static final int design_menu_item_action_area = 0x7f0c0061;
    public static final int design_navigation_item = 0x7f0c0062;
    public static final int design_navigation_item_header = 0x7f0c0063;
    public static final int design_navigation_item_separator = 0x7f0c0064;
    public static final int design_navigation_item_subheader = 0x7f0c0065;
    public static final int design_navigation_menu = 0x7f0c0066;
    public static final int design_navigation_menu_item = 0x7f0c0067;
    public static final int design_text_input_password_icon = 0x7f0c0068;
    /**
     * The dialog_ family covers indices 105 to 167 (0x0069 to 0x00a7), 63 constants. After layout_
     * and ysf_, it is the third largest name family in the class.
     */
    public static final int dialog_add_teacher_wechat = 0x7f0c0069;
    public static final int dialog_bind_parent = 0x7f0c006a;
    public static final int dialog_book_tool_finish = 0x7f0c006b;
    public static final int dialog_bottom_share = 0x7f0c006c;
    public static final int dialog_bugly_upgrade_custom = 0x7f0c006d;
    public static final int dialog_camp_add_teacher_hint = 0x7f0c006e;
    public static final int dialog_camp_box = 0x7f0c006f;
    public static final int dialog_catalog_course_switch = 0x7f0c0070;
    public static final int dialog_clear_search_history = 0x7f0c0071;
    public static final int dialog_cloze_test_do_status = 0x7f0c0072;
    public static final int dialog_cloze_test_result = 0x7f0c0073;
    public static final int dialog_common_list = 0x7f0c0074;
    public static final int dialog_complete_first_sign_in = 0x7f0c0075;
    public static final int dialog_composition_grade = 0x7f0c0076;
    public static final int dialog_connect_lost = 0x7f0c0077;
    public static final int dialog_course_filter = 0x7f0c0078;
    public static final int dialog_daily_learning_alert = 0x7f0c0079;
    public static final int dialog_day_day_get_red_page = 0x7f0c007a;
    public static final int dialog_dictation_animation = 0x7f0c007b;
    public static final int dialog_dictation_report_multi_word = 0x7f0c007c;
    /**
     * dialog_dictionary_word (0x007d) follows dialog_dictation_report_multi_word (0x007c). The two
     * names first differ at "dicta" against "dicti", and 'a' is lower than 'i'.
     */
    public static final int dialog_dictionary_word = 0x7f0c007d;
    public static final int dialog_exam_answer_card = 0x7f0c007e;
    public static final int dialog_fake_scholarship = 0x7f0c007f;
    public static final int dialog_go_make_card = 0x7f0c0080;
    public static final int dialog_grade_select = 0x7f0c0081;
    public static final int dialog_guide_read_ahead_hint = 0x7f0c0082;
    public static final int dialog_home_image_operate = 0x7f0c0083;
    public static final int dialog_landscape_scholarship = 0x7f0c0084;
    public static final int dialog_learning_gift_dialog_four = 0x7f0c0085;
    /**
     * dialog_learning_gift_dialog_three (0x0086) comes after _four (0x0085) because 'f' sorts
     * before 't'. The order is purely by character, so it has no link to the numeric meaning of
     * the words.
     */
    public static final int dialog_learning_gift_dialog_three = 0x7f0c0086;
    public static final int dialog_learning_gift_shining = 0x7f0c0087;
    public static final int dialog_lifelong_vip_coupon = 0x7f0c0088;
    public static final int dialog_listener_vip_tip = 0x7f0c0089;
    public static final int dialog_live_class_click_guide = 0x7f0c008a;
    public static final int dialog_new_user_welfare = 0x7f0c008b;
    public static final int dialog_open_push = 0x7f0c008c;
    public static final int dialog_open_red_packet = 0x7f0c008d;
    public static final int dialog_pdf_download = 0x7f0c008e;
    public static final int dialog_pdf_share = 0x7f0c008f;
    public static final int dialog_permission_explain = 0x7f0c0090;
    public static final int dialog_pk_count_down = 0x7f0c0091;
    public static final int dialog_pk_hint_card_empty = 0x7f0c0092;
    public static final int dialog_pk_hint_card_use = 0x7f0c0093;
    public static final int dialog_practice_character = 0x7f0c0094;
    public static final int dialog_praise = 0x7f0c0095;
    public static final int dialog_question_collect_alert = 0x7f0c0096;
    public static final int dialog_read_ahead_finish = 0x7f0c0097;
    public static final int dialog_reading_book_copy_right = 0x7f0c0098;
    public static final int dialog_scholarship = 0x7f0c0099;
    public static final int dialog_section_result = 0x7f0c009a;
    /**
     * dialog_section_result_landscape (0x009b = 155) directly follows dialog_section_result
     * (0x009a = 154), which is its exact prefix.
     */
    public static final int dialog_section_result_landscape = 0x7f0c009b;
    public static final int dialog_sign_in_red_package = 0x7f0c009c;
    public static final int dialog_story_timer = 0x7f0c009d;
    public static final int dialog_subject_exam_generate_report = 0x7f0c009e;
    public static final int dialog_subject_mission = 0x7f0c009f;
    public static final int dialog_unlock = 0x7f0c00a0;
    public static final int dialog_user_single_coupon = 0x7f0c00a1;
    public static final int dialog_video_task = 0x7f0c00a2;
    public static final int dialog_video_to_screen_help = 0x7f0c00a3;
    public static final int dialog_vip_alert = 0x7f0c00a4;
    public static final int dialog_vip_item_hint = 0x7f0c00a5;
    public static final int dialog_wishlist_prevent = 0x7f0c00a6;
    /**
     * dialog_word_study_tool_complete ends the dialog_ family at 0x00a7, index 167, decimal
     * 2131493031.
     */
    public static final int dialog_word_study_tool_complete = 0x7f0c00a7;
    /**
     * The exomedia_ family covers indices 168 to 177 (0x00a8 to 0x00b1), 10 constants.
     */
    public static final int exomedia_default_controls_mobile = 0x7f0c00a8;
    public static final int exomedia_default_exo_surface_video_view = 0x7f0c00a9;
    public static final int exomedia_default_exo_texture_video_view = 0x7f0c00aa;
    public static final int exomedia_layout_dialog_brightness = 0x7f0c00ab;
    public static final int exomedia_layout_dialog_progress = 0x7f0c00ac;
    public static final int exomedia_layout_dialog_volume = 0x7f0c00ad;
    public static final int exomedia_layout_speed_item = 0x7f0c00ae;
    public static final int exomedia_pop_layout_definition = 0x7f0c00af;
    public static final int exomedia_pop_layout_speed = 0x7f0c00b0;
    public static final int exomedia_video_view_layout = 0x7f0c00b1;
    /**
     * The fragment_ family covers indices 178 to 220 (0x00b2 to 0x00dc), 43 constants. Ids here
     * suit LayoutInflater.inflate, whose int argument is checked only at runtime, like the
     * activity_ ids.
     */
    public static final int fragment_arithmetic_single = 0x7f0c00b2;
    public static final int fragment_base = 0x7f0c00b3;
    public static final int fragment_base_exercise = 0x7f0c00b4;
    public static final int fragment_base_word_exercise = 0x7f0c00b5;
    public static final int fragment_browser = 0x7f0c00b6;
    public static final int fragment_chinese_text_tool = 0x7f0c00b7;
    public static final int fragment_chinese_text_tool_main = 0x7f0c00b8;
    public static final int fragment_cloze_single_item = 0x7f0c00b9;
    public static final int fragment_composition_list = 0x7f0c00ba;
    public static final int fragment_course_word_choose = 0x7f0c00bb;
    public static final int fragment_course_word_exercise = 0x7f0c00bc;
    public static final int fragment_course_word_exercise_pic_choice = 0x7f0c00bd;
    public static final int fragment_course_word_speak = 0x7f0c00be;
    public static final int fragment_course_word_translate = 0x7f0c00bf;
    public static final int fragment_course_word_write = 0x7f0c00c0;
    public static final int fragment_dictation_multi = 0x7f0c00c1;
    /**
     * The three fragment_dictation_ names sort as multi, single, wrapper, taking 0x00c1, 0x00c2
     * and 0x00c3 (193 to 195), because 'm' < 's' < 'w'.
     */
    public static final int fragment_dictation_single = 0x7f0c00c2;
    public static final int fragment_dictation_wrapper = 0x7f0c00c3;
    public static final int fragment_exam_info_tip = 0x7f0c00c4;
    public static final int fragment_know_characters_detail = 0x7f0c00c5;
    public static final int fragment_know_characters_list = 0x7f0c00c6;
    public static final int fragment_know_characters_tool_manager = 0x7f0c00c7;
    public static final int fragment_learn_single = 0x7f0c00c8;
    public static final int fragment_listening_single = 0x7f0c00c9;
    public static final int fragment_mine = 0x7f0c00ca;
    public static final int fragment_question_big = 0x7f0c00cb;
    public static final int fragment_question_choice = 0x7f0c00cc;
    public static final int fragment_question_clickset = 0x7f0c00cd;
    public static final int fragment_question_cloze = 0x7f0c00ce;
    public static final int fragment_question_completion = 0x7f0c00cf;
    public static final int fragment_question_linkline = 0x7f0c00d0;
    public static final int fragment_question_listen = 0x7f0c00d1;
    public static final int fragment_question_reading_comprehension = 0x7f0c00d2;
    public static final int fragment_speaking_single = 0x7f0c00d3;
    public static final int fragment_video_new = 0x7f0c00d4;
    public static final int fragment_word_choice = 0x7f0c00d5;
    public static final int fragment_word_speak = 0x7f0c00d6;
    public static final int fragment_word_spell = 0x7f0c00d7;
    public static final int fragment_word_study_tools_base = 0x7f0c00d8;
    public static final int fragment_word_study_tools_choice = 0x7f0c00d9;
    public static final int fragment_word_study_tools_sort = 0x7f0c00da;
    public static final int fragment_word_study_tools_speak = 0x7f0c00db;
    public static final int fragment_word_upgrade = 0x7f0c00dc;
    /**
     * hms_download_progress stands alone at 0x00dd, index 221, between the fragment_ and keyboard_
     * names.
     */
    public static final int hms_download_progress = 0x7f0c00dd;
    /**
     * The keyboard_layout_ family covers indices 222 to 241 (0x00de to 0x00f1), 20 constants.
     * These names begin with 'k', so they are not part of the layout_ family further down, even
     * though they contain "layout".
     */
    public static final int keyboard_layout_cube_formula = 0x7f0c00de;
    public static final int keyboard_layout_cursor_formula = 0x7f0c00df;
    public static final int keyboard_layout_degree_formula = 0x7f0c00e0;
    public static final int keyboard_layout_english_full = 0x7f0c00e1;
    public static final int keyboard_layout_english_letters = 0x7f0c00e2;
    public static final int keyboard_layout_english_numbers = 0x7f0c00e3;
    public static final int keyboard_layout_fraction_formula = 0x7f0c00e4;
    public static final int keyboard_layout_input_container = 0x7f0c00e5;
    public static final int keyboard_layout_left_parentheis_formula = 0x7f0c00e6;
    public static final int keyboard_layout_letters = 0x7f0c00e7;
    public static final int keyboard_layout_math_formula_full = 0x7f0c00e8;
    public static final int keyboard_layout_math_formula_letters = 0x7f0c00e9;
    public static final int keyboard_layout_math_formula_number = 0x7f0c00ea;
    public static final int keyboard_layout_mixed_number_formula = 0x7f0c00eb;
    public static final int keyboard_layout_operation = 0x7f0c00ec;
    public static final int keyboard_layout_operation_item = 0x7f0c00ed;
    public static final int keyboard_layout_percent_formula = 0x7f0c00ee;
    public static final int keyboard_layout_pi_formula = 0x7f0c00ef;
    public static final int keyboard_layout_right_parentheis_formula = 0x7f0c00f0;
    public static final int keyboard_layout_square_formula = 0x7f0c00f1;
    /**
     * The layout_ family is the largest in the class. It covers indices 242 to 481 (0x00f2 to
     * 0x01e1), 240 constants, well over a third of the 677.
     */
    public static final int layout_admissions_member_item = 0x7f0c00f2;
    public static final int layout_analysis_big = 0x7f0c00f3;
    public static final int layout_analysis_choice = 0x7f0c00f4;
    public static final int layout_analysis_click_set = 0x7f0c00f5;
    public static final int layout_analysis_container = 0x7f0c00f6;
    public static final int layout_analysis_link_line = 0x7f0c00f7;
    public static final int layout_arithmetic_key_item = 0x7f0c00f8;
    public static final int layout_audio_player_play_btn = 0x7f0c00f9;
    public static final int layout_base_index_book_head = 0x7f0c00fa;
    public static final int layout_book_cover = 0x7f0c00fb;
    public static final int layout_book_follow_speak_recorder = 0x7f0c00fc;
    public static final int layout_book_tool_play_btn = 0x7f0c00fd;
    public static final int layout_calligraphy_word = 0x7f0c00fe;
    public static final int layout_catalog_switch_item = 0x7f0c00ff;
    /**
     * The lower half rolls over from 0x00ff to 0x0100 here. layout_catalog_switch_item above is
     * index 255, and layout_character_select_word_item is index 256, decimal 2131493120. Masking
     * ids with 0xff would wrap back to 0 at this point; only the full lower 16 bits (id & 0xffff)
     * keep counting.
     */
    public static final int layout_character_select_word_item = 0x7f0c0100;
    public static final int layout_character_word_meaning_item = 0x7f0c0101;
    public static final int layout_choice_debug_host_item = 0x7f0c0102;
    public static final int layout_click_set_item = 0x7f0c0103;
    public static final int layout_click_set_panel = 0x7f0c0104;
    public static final int layout_cloze_tab_item = 0x7f0c0105;
    public static final int layout_common_divider = 0x7f0c0106;
    public static final int layout_common_toolbar_new = 0x7f0c0107;
    public static final int layout_completion_cloze_view = 0x7f0c0108;
    public static final int layout_completion_english_view = 0x7f0c0109;
    public static final int layout_completion_math_view = 0x7f0c010a;
    public static final int layout_completion_normal_view = 0x7f0c010b;
    public static final int layout_completion_operation_view = 0x7f0c010c;
    public static final int layout_composition_grade_item = 0x7f0c010d;
    public static final int layout_composition_home_item = 0x7f0c010e;
    public static final int layout_composition_item = 0x7f0c010f;
    public static final int layout_composition_material_item = 0x7f0c0110;
    public static final int layout_composition_material_tab_item = 0x7f0c0111;
    public static final int layout_composition_sync_material_detail_item = 0x7f0c0112;
    public static final int layout_composition_sync_material_intro = 0x7f0c0113;
    public static final int layout_composition_sync_material_title = 0x7f0c0114;
    public static final int layout_composition_title_item = 0x7f0c0115;
    public static final int layout_connect_panel_item = 0x7f0c0116;
    public static final int layout_count_down_pop = 0x7f0c0117;
    public static final int layout_course_exam_item = 0x7f0c0118;
    public static final int layout_course_exercise_continuous_praise = 0x7f0c0119;
    public static final int layout_course_result = 0x7f0c011a;
    /**
     * layout_course_result2_item (0x011b) sorts between layout_course_result (0x011a) and
     * layout_course_result_ask_item (0x011c). The digit '2' (0x32) is lower than '_' (0x5F), and
     * the bare layout_course_result is a prefix of both.
     */
    public static final int layout_course_result2_item = 0x7f0c011b;
    public static final int layout_course_result_ask_item = 0x7f0c011c;
    public static final int layout_course_result_bottom_alert_pop = 0x7f0c011d;
    public static final int layout_course_result_chinese_text_item = 0x7f0c011e;
    public static final int layout_course_result_item = 0x7f0c011f;
    public static final int layout_course_result_konw_character_item = 0x7f0c0120;
    public static final int layout_course_result_learn_text_item = 0x7f0c0121;
    public static final int layout_course_result_learn_word_item = 0x7f0c0122;
    public static final int layout_course_video_quit_alert_dialog = 0x7f0c0123;
    public static final int layout_course_word_choose_item = 0x7f0c0124;
    public static final int layout_course_word_item = 0x7f0c0125;
    public static final int layout_course_word_speak_recorder = 0x7f0c0126;
    public static final int layout_course_word_write_letter_item = 0x7f0c0127;
    public static final int layout_custom_notify = 0x7f0c0128;
    public static final int layout_custom_toast = 0x7f0c0129;
    public static final int layout_daily_share_view = 0x7f0c012a;
    public static final int layout_debug_host_item = 0x7f0c012b;
    public static final int layout_dialog_app = 0x7f0c012c;
    /**
     * layout_dialog_app, layout_dialog_app_list and layout_dialog_app_list_item form a prefix
     * chain. They take 0x012c, 0x012d and 0x012e, which are indices 300, 301 and 302.
     */
    public static final int layout_dialog_app_list = 0x7f0c012d;
    public static final int layout_dialog_app_list_item = 0x7f0c012e;
    public static final int layout_dialog_choice_host = 0x7f0c012f;
    public static final int layout_dialog_cloze_item = 0x7f0c0130;
    public static final int layout_dialog_cloze_result_item = 0x7f0c0131;
    public static final int layout_dialog_common_list_item = 0x7f0c0132;
    public static final int layout_dialog_composition_grade_select_item = 0x7f0c0133;
    public static final int layout_dialog_course_evaluate = 0x7f0c0134;
    public static final int layout_dialog_delete_plan = 0x7f0c0135;
    public static final int layout_dialog_dictation_report_wrong_word = 0x7f0c0136;
    public static final int layout_dialog_dictation_upload_loading = 0x7f0c0137;
    public static final int layout_dialog_exam_answer_item = 0x7f0c0138;
    public static final int layout_dialog_exam_time_up = 0x7f0c0139;
    public static final int layout_dialog_grade_select_item = 0x7f0c013a;
    /**
     * layout_dialog_grade_select_item (0x013a) comes before the two _stage names because 'i' <
     * 's'. The _from_bottom variant follows its prefix at 0x013c, index 316.
     */
    public static final int layout_dialog_grade_select_stage = 0x7f0c013b;
    public static final int layout_dialog_grade_select_stage_from_bottom = 0x7f0c013c;
    public static final int layout_dialog_loading = 0x7f0c013d;
    public static final int layout_dialog_privacy = 0x7f0c013e;
    public static final int layout_dialog_punch_rule = 0x7f0c013f;
    public static final int layout_dialog_speak_recorder = 0x7f0c0140;
    public static final int layout_dialog_story_timer_item = 0x7f0c0141;
    public static final int layout_dialog_subject_close = 0x7f0c0142;
    public static final int layout_dialog_subject_first_section_alert = 0x7f0c0143;
    public static final int layout_dialog_teacher_info = 0x7f0c0144;
    public static final int layout_dialog_update_progress_notify = 0x7f0c0145;
    public static final int layout_dialog_upgrade_app = 0x7f0c0146;
    public static final int layout_dialog_video_to_vip = 0x7f0c0147;
    public static final int layout_dialog_vip_status_for_give = 0x7f0c0148;
    public static final int layout_dialog_vip_status_for_had_expire = 0x7f0c0149;
    public static final int layout_dictation_report_list_item = 0x7f0c014a;
    public static final int layout_dictation_second_left_item = 0x7f0c014b;
    public static final int layout_dictation_second_right_item = 0x7f0c014c;
    public static final int layout_dictation_select_word_item = 0x7f0c014d;
    public static final int layout_dictation_third_item = 0x7f0c014e;
    public static final int layout_emotion_toast = 0x7f0c014f;
    public static final int layout_exercise_choice = 0x7f0c0150;
    public static final int layout_fake_scholarship_dialog_closed = 0x7f0c0151;
    public static final int layout_fake_scholarship_dialog_opened = 0x7f0c0152;
    public static final int layout_feedback_subtype_item = 0x7f0c0153;
    public static final int layout_feedback_type_item = 0x7f0c0154;
    public static final int layout_finger_reader_select_start_end = 0x7f0c0155;
    public static final int layout_finger_reader_stage_dialog_setting = 0x7f0c0156;
    public static final int layout_fragment_mine_stub = 0x7f0c0157;
    public static final int layout_full_screen_share = 0x7f0c0158;
    public static final int layout_full_screen_share_view = 0x7f0c0159;
    public static final int layout_grade_switch_dialog = 0x7f0c015a;
    public static final int layout_grade_switch_item = 0x7f0c015b;
    public static final int layout_hand_interval = 0x7f0c015c;
    public static final int layout_hand_write_pad = 0x7f0c015d;
    public static final int layout_hand_write_pad_horizontal_word_item = 0x7f0c015e;
    public static final int layout_hand_write_pad_word_item = 0x7f0c015f;
    public static final int layout_history_search_item = 0x7f0c0160;
    public static final int layout_home_arithmetic_result = 0x7f0c0161;
    public static final int layout_home_arithmetic_result_analysis_item = 0x7f0c0162;
    public static final int layout_home_catalog_preschool_empty = 0x7f0c0163;
    public static final int layout_home_course_tip = 0x7f0c0164;
    public static final int layout_home_dictation_red_packet = 0x7f0c0165;
    public static final int layout_home_fragment = 0x7f0c0166;
    public static final int layout_home_knowledge_result = 0x7f0c0167;
    public static final int layout_home_listen_result = 0x7f0c0168;
    public static final int layout_home_speak_result = 0x7f0c0169;
    public static final int layout_home_target_done = 0x7f0c016a;
    public static final int layout_home_target_progress = 0x7f0c016b;
    public static final int layout_home_target_redpacket = 0x7f0c016c;
    public static final int layout_home_target_view = 0x7f0c016d;
    public static final int layout_index_book_empty = 0x7f0c016e;
    public static final int layout_information_item = 0x7f0c016f;
    public static final int layout_invitation_share_view = 0x7f0c0170;
    /**
     * layout_invitation_share_view_2 (0x0171 = 369) follows layout_invitation_share_view (0x0170 =
     * 368) because of the prefix rule. The trailing digit has no numeric effect on its position.
     */
    public static final int layout_invitation_share_view_2 = 0x7f0c0171;
    public static final int layout_keyboard_height = 0x7f0c0172;
    public static final int layout_know_char_complete_svga = 0x7f0c0173;
    public static final int layout_know_character_word_meaning_item = 0x7f0c0174;
    public static final int layout_know_characters_item = 0x7f0c0175;
    public static final int layout_landscape_scholarship_dialog_closed = 0x7f0c0176;
    public static final int layout_landscape_scholarship_dialog_opened = 0x7f0c0177;
    public static final int layout_learn_page_cale_item_top = 0x7f0c0178;
    public static final int layout_learn_text_speak_recorder = 0x7f0c0179;
    public static final int layout_learn_wrap_calendar_tab_item = 0x7f0c017a;
    /**
     * layout_learned_option_item (0x017b) follows layout_learn_wrap_calendar_tab_item (0x017a).
     * After the shared "layout_learn", '_' (0x5F) is lower than 'e' (0x65).
     */
    public static final int layout_learned_option_item = 0x7f0c017b;
    public static final int layout_learning_calendar_pop = 0x7f0c017c;
    public static final int layout_live_class_teacher_info = 0x7f0c017d;
    public static final int layout_live_course_tip_floating = 0x7f0c017e;
    public static final int layout_live_course_tip_top = 0x7f0c017f;
    public static final int layout_main_bottom_bar_tab = 0x7f0c0180;
    public static final int layout_message_item = 0x7f0c0181;
    public static final int layout_paginate_loading_row = 0x7f0c0182;
    public static final int layout_pass_word = 0x7f0c0183;
    public static final int layout_pk_choice_view = 0x7f0c0184;
    public static final int layout_popup_course_deition_child_item = 0x7f0c0185;
    public static final int layout_popup_course_deition_item = 0x7f0c0186;
    public static final int layout_pull_refresh_circle_header = 0x7f0c0187;
    public static final int layout_pull_refresh_header = 0x7f0c0188;
    public static final int layout_punch_poster_item = 0x7f0c0189;
    public static final int layout_punch_view = 0x7f0c018a;
    public static final int layout_question_feedback_pic_add_item = 0x7f0c018b;
    public static final int layout_question_feedback_pic_item = 0x7f0c018c;
    public static final int layout_reading_book_cover = 0x7f0c018d;
    public static final int layout_ready_go_dialog = 0x7f0c018e;
    public static final int layout_red_packet_progress = 0x7f0c018f;
    public static final int layout_redemption_filter_item = 0x7f0c0190;
    public static final int layout_result_star_new = 0x7f0c0191;
    public static final int layout_rich_text = 0x7f0c0192;
    public static final int layout_scholarship_dialog_closed = 0x7f0c0193;
    public static final int layout_scholarship_dialog_opened = 0x7f0c0194;
    public static final int layout_scholarship_sign_red_package_item = 0x7f0c0195;
    public static final int layout_select_word_header = 0x7f0c0196;
    public static final int layout_service_center_item = 0x7f0c0197;
    public static final int layout_shanyan_dialog_privacy = 0x7f0c0198;
    public static final int layout_shanyan_dialog_privacy_land = 0x7f0c0199;
    public static final int layout_shanyan_loading_item = 0x7f0c019a;
    public static final int layout_shanyan_login = 0x7f0c019b;
    public static final int layout_shanyan_navigationbar_item = 0x7f0c019c;
    public static final int layout_shanyan_privacy = 0x7f0c019d;
    public static final int layout_shanyan_privacy_item = 0x7f0c019e;
    public static final int layout_sketch_guide_stub = 0x7f0c019f;
    public static final int layout_speak_recorder = 0x7f0c01a0;
    public static final int layout_study_report_top = 0x7f0c01a1;
    public static final int layout_subject_class_content_camp_ad = 0x7f0c01a2;
    public static final int layout_subject_class_content_head = 0x7f0c01a3;
    public static final int layout_subject_class_content_item = 0x7f0c01a4;
    public static final int layout_subject_class_content_video = 0x7f0c01a5;
    public static final int layout_subject_class_content_videos = 0x7f0c01a6;
    public static final int layout_subject_class_item = 0x7f0c01a7;
    public static final int layout_subject_exam_result = 0x7f0c01a8;
    public static final int layout_subject_exam_result_item = 0x7f0c01a9;
    public static final int layout_subject_preview_dialog = 0x7f0c01aa;
    public static final int layout_subject_preview_dialog_item = 0x7f0c01ab;
    public static final int layout_subject_unit_item = 0x7f0c01ac;
    public static final int layout_switch_book_grade_item = 0x7f0c01ad;
    public static final int layout_switch_book_item = 0x7f0c01ae;
    public static final int layout_switch_book_tab = 0x7f0c01af;
    public static final int layout_switch_course_item = 0x7f0c01b0;
    /**
     * layout_tab is index 433 (0x01b1). Its five suffixed forms follow in letter order, bottom,
     * left, right, segment, top, up to 0x01b6 = 438.
     */
    public static final int layout_tab = 0x7f0c01b1;
    public static final int layout_tab_bottom = 0x7f0c01b2;
    public static final int layout_tab_left = 0x7f0c01b3;
    public static final int layout_tab_right = 0x7f0c01b4;
    public static final int layout_tab_segment = 0x7f0c01b5;
    public static final int layout_tab_top = 0x7f0c01b6;
    public static final int layout_toolbar_search_composition = 0x7f0c01b7;
    public static final int layout_video_explain_item = 0x7f0c01b8;
    public static final int layout_video_interact = 0x7f0c01b9;
    public static final int layout_video_interact_click = 0x7f0c01ba;
    public static final int layout_video_interact_drag_hold_item = 0x7f0c01bb;
    public static final int layout_video_interact_drag_item = 0x7f0c01bc;
    public static final int layout_video_interact_image_choice_item = 0x7f0c01bd;
    public static final int layout_video_interact_option_base = 0x7f0c01be;
    public static final int layout_video_interact_option_choice = 0x7f0c01bf;
    public static final int layout_video_interact_option_connect = 0x7f0c01c0;
    public static final int layout_video_interact_option_drag = 0x7f0c01c1;
    public static final int layout_video_interact_option_drag_fills = 0x7f0c01c2;
    public static final int layout_video_interact_option_image_choice = 0x7f0c01c3;
    public static final int layout_video_interact_option_item = 0x7f0c01c4;
    public static final int layout_video_interact_option_line = 0x7f0c01c5;
    public static final int layout_video_interact_option_speak = 0x7f0c01c6;
    public static final int layout_video_interact_option_text_choice = 0x7f0c01c7;
    public static final int layout_video_interact_text_choice_item = 0x7f0c01c8;
    public static final int layout_video_interact_upgrade = 0x7f0c01c9;
    public static final int layout_video_lelink_device_item = 0x7f0c01ca;
    public static final int layout_video_lelink_empty = 0x7f0c01cb;
    public static final int layout_video_lelink_error = 0x7f0c01cc;
    public static final int layout_video_lelink_holder = 0x7f0c01cd;
    public static final int layout_video_lelink_service_stub = 0x7f0c01ce;
    public static final int layout_video_quit_alert_dialog = 0x7f0c01cf;
    public static final int layout_video_speak_recorder = 0x7f0c01d0;
    public static final int layout_video_task_floating_view = 0x7f0c01d1;
    public static final int layout_vip_item_title_view = 0x7f0c01d2;
    public static final int layout_word_analysis = 0x7f0c01d3;
    public static final int layout_word_choice_question = 0x7f0c01d4;
    public static final int layout_word_choose_view = 0x7f0c01d5;
    public static final int layout_word_example_item = 0x7f0c01d6;
    public static final int layout_word_meaning_item = 0x7f0c01d7;
    public static final int layout_word_pic_choose_view = 0x7f0c01d8;
    public static final int layout_word_spell_analysis = 0x7f0c01d9;
    public static final int layout_word_spell_letter_item = 0x7f0c01da;
    public static final int layout_word_study_choice_explain = 0x7f0c01db;
    public static final int layout_word_study_choice_item = 0x7f0c01dc;
    public static final int layout_word_study_sort_item = 0x7f0c01dd;
    public static final int layout_word_study_word_explain = 0x7f0c01de;
    public static final int layout_xxb_feedback_pic_add_item = 0x7f0c01df;
    public static final int layout_xxb_feedback_pic_item = 0x7f0c01e0;
    /**
     * layout_xxb_feedback_type_item ends the layout_ family at 0x01e1, index 481, decimal
     * 2131493345.
     */
    public static final int layout_xxb_feedback_type_item = 0x7f0c01e1;
    /**
     * mtrl_layout_snackbar and its _include form take 482 and 483. The matching design_ names sit
     * at 93 and 94, so same-suffix names under different prefixes have unrelated ids, and no id
     * can be computed from another by a fixed offset.
     */
    public static final int mtrl_layout_snackbar = 0x7f0c01e2;
    public static final int mtrl_layout_snackbar_include = 0x7f0c01e3;
    /**
     * new_video_question_dialog stands alone at 0x01e4, index 484.
     */
    public static final int new_video_question_dialog = 0x7f0c01e4;
    /**
     * The notification_ family covers indices 485 to 499 (0x01e5 to 0x01f3), 15 constants.
     */
    public static final int notification_action = 0x7f0c01e5;
    public static final int notification_action_tombstone = 0x7f0c01e6;
    public static final int notification_media_action = 0x7f0c01e7;
    public static final int notification_media_cancel_action = 0x7f0c01e8;
    public static final int notification_template_big_media = 0x7f0c01e9;
    /**
     * The four notification_template_big_media names run from 0x01e9 to 0x01ec (489 to 492). Each
     * prefix comes before its longer forms, and _custom sorts before _narrow because 'c' < 'n'.
     */
    public static final int notification_template_big_media_custom = 0x7f0c01ea;
    public static final int notification_template_big_media_narrow = 0x7f0c01eb;
    public static final int notification_template_big_media_narrow_custom = 0x7f0c01ec;
    public static final int notification_template_custom_big = 0x7f0c01ed;
    public static final int notification_template_icon_group = 0x7f0c01ee;
    public static final int notification_template_lines_media = 0x7f0c01ef;
    public static final int notification_template_media = 0x7f0c01f0;
    public static final int notification_template_media_custom = 0x7f0c01f1;
    public static final int notification_template_part_chronometer = 0x7f0c01f2;
    public static final int notification_template_part_time = 0x7f0c01f3;
    /**
     * permissionx_default_dialog_layout lands on 0x01f4 = 500, decimal 2131493364.
     */
    public static final int permissionx_default_dialog_layout = 0x7f0c01f4;
    public static final int permissionx_permission_item = 0x7f0c01f5;
    /**
     * pop_hand_gui (0x01f6) precedes every popup_ name. After the shared "pop", '_' is lower than
     * 'u'.
     */
    public static final int pop_hand_gui = 0x7f0c01f6;
    public static final int popup_base = 0x7f0c01f7;
    public static final int popup_bubble = 0x7f0c01f8;
    public static final int popup_course_edition = 0x7f0c01f9;
    public static final int popup_learned_oprion = 0x7f0c01fa;
    public static final int popup_switch_course = 0x7f0c01fb;
    /**
     * recycler_default_loading_layout_empty sits at 0x01fc = 508, far from _loading_layout_empty
     * at 0, even though both end alike. Position depends only on the leading characters.
     */
    public static final int recycler_default_loading_layout_empty = 0x7f0c01fc;
    public static final int select_dialog_item_material = 0x7f0c01fd;
    /**
     * The three select_dialog_ names sort item, multichoice, singlechoice, which gives 0x01fd to
     * 0x01ff (509 to 511).
     */
    public static final int select_dialog_multichoice_material = 0x7f0c01fe;
    public static final int select_dialog_singlechoice_material = 0x7f0c01ff;
    /**
     * The lower half reaches 0x0200 = 512 here, the second carry into its upper byte, decimal
     * 2131493376.
     */
    public static final int sensors_analytics_debug_mode_dialog_content = 0x7f0c0200;
    public static final int sensors_analytics_dialog_loading = 0x7f0c0201;
    public static final int study_report_title_layout = 0x7f0c0202;
    /**
     * study_report_title_layout (0x0202) precedes support_simple_spinner_dropdown_item (0x0203)
     * because "st" sorts before "su".
     */
    public static final int support_simple_spinner_dropdown_item = 0x7f0c0203;
    public static final int upsdk_app_dl_progress_dialog = 0x7f0c0204;
    public static final int upsdk_ota_update_view = 0x7f0c0205;
    /**
     * video_layout_error is index 518 (0x0206). The next two video_ names follow at 519 and 520 by
     * 'l' < 's' at the first differing character.
     */
    public static final int video_layout_error = 0x7f0c0206;
    public static final int video_layout_interact_stub = 0x7f0c0207;
    public static final int video_screen_help_layout = 0x7f0c0208;
    public static final int view_learned_course_option = 0x7f0c0209;
    public static final int view_live_class_status = 0x7f0c020a;
    public static final int view_three_star = 0x7f0c020b;
    /**
     * xxb_circle_footer is index 524 (0x020c), the last constant before the ysf_ family.
     */
    public static final int xxb_circle_footer = 0x7f0c020c;
    /**
     * The ysf_ family covers indices 525 to 676 (0x020d to 0x02a4), 152 constants, the second
     * largest. It runs to the end of the class.
     */
    public static final int ysf_action_bar_right_custom_img_layout = 0x7f0c020d;
    public static final int ysf_action_bar_right_picker_preview = 0x7f0c020e;
    public static final int ysf_action_bar_right_text_menu = 0x7f0c020f;
    public static final int ysf_actions_item_layout = 0x7f0c0210;
    public static final int ysf_activity_card_popup = 0x7f0c0211;
    public static final int ysf_activity_file_download = 0x7f0c0212;
    public static final int ysf_activity_leave_message = 0x7f0c0213;
    public static final int ysf_activity_leave_message_detail = 0x7f0c0214;
    public static final int ysf_activity_leave_msg_custom_field_menu = 0x7f0c0215;
    public static final int ysf_activity_matisse = 0x7f0c0216;
    public static final int ysf_activity_media_preview = 0x7f0c0217;
    public static final int ysf_activity_url_image_preview_activity = 0x7f0c0218;
    public static final int ysf_activity_watch_picture = 0x7f0c0219;
    public static final int ysf_album_list_item = 0x7f0c021a;
    public static final int ysf_bot_product_and_order_detail = 0x7f0c021b;
    public static final int ysf_capture_video_activity = 0x7f0c021c;
    public static final int ysf_dialog_base = 0x7f0c021d;
    public static final int ysf_dialog_bot_product_detail = 0x7f0c021e;
    public static final int ysf_dialog_category = 0x7f0c021f;
    public static final int ysf_dialog_category_item = 0x7f0c0220;
    public static final int ysf_dialog_content_double_btn = 0x7f0c0221;
    public static final int ysf_dialog_content_item_list_item = 0x7f0c0222;
    public static final int ysf_dialog_evaluation = 0x7f0c0223;
    public static final int ysf_dialog_evaluation_bubble_remark = 0x7f0c0224;
    public static final int ysf_dialog_input_evaluation = 0x7f0c0225;
    public static final int ysf_dialog_product_and_order_list = 0x7f0c0226;
    public static final int ysf_dialog_work_sheet = 0x7f0c0227;
    public static final int ysf_dialog_work_sheet_custom_field = 0x7f0c0228;
    public static final int ysf_emoji_item = 0x7f0c0229;
    public static final int ysf_emoji_layout = 0x7f0c022a;
    public static final int ysf_evaluation_tag_item = 0x7f0c022b;
    public static final int ysf_fragment_media_selection = 0x7f0c022c;
    public static final int ysf_fragment_preview_item = 0x7f0c022d;
    public static final int ysf_fragment_translate = 0x7f0c022e;
    public static final int ysf_holder_bubble_list = 0x7f0c022f;
    public static final int ysf_holder_product_item = 0x7f0c0230;
    public static final int ysf_include_divider = 0x7f0c0231;
    public static final int ysf_include_video_progress_layout = 0x7f0c0232;
    public static final int ysf_item_bot_product_list = 0x7f0c0233;
    public static final int ysf_item_bot_product_list_view = 0x7f0c0234;
    public static final int ysf_item_bubble_node = 0x7f0c0235;
    public static final int ysf_item_loading_unloading_confirm = 0x7f0c0236;
    public static final int ysf_item_recommend_change = 0x7f0c0237;
    public static final int ysf_item_recommend_product = 0x7f0c0238;
    public static final int ysf_item_vh_leave_msg_local = 0x7f0c0239;
    public static final int ysf_item_work_sheet_dialog = 0x7f0c023a;
    public static final int ysf_layout_msl_default_empty = 0x7f0c023b;
    public static final int ysf_layout_msl_default_error = 0x7f0c023c;
    public static final int ysf_layout_msl_default_loading = 0x7f0c023d;
    public static final int ysf_layout_msl_default_no_network = 0x7f0c023e;
    public static final int ysf_leave_msg_success_layout = 0x7f0c023f;
    public static final int ysf_listview_refresh = 0x7f0c0240;
    public static final int ysf_media_grid_content = 0x7f0c0241;
    public static final int ysf_media_grid_item = 0x7f0c0242;
    public static final int ysf_message_action_custom_layout = 0x7f0c0243;
    /**
     * ysf_message_activity (0x0244) and its three suffixed forms take 580 to 583, ahead of
     * ysf_message_fragment at 584, because "activity" sorts before "fragment".
     */
    public static final int ysf_message_activity = 0x7f0c0244;
    public static final int ysf_message_activity_actions_layout = 0x7f0c0245;
    public static final int ysf_message_activity_bottom_layout = 0x7f0c0246;
    public static final int ysf_message_activity_text_layout = 0x7f0c0247;
    public static final int ysf_message_fragment = 0x7f0c0248;
    /**
     * ysf_message_item begins a sub-run of 43 names sharing that prefix, from 0x0249 = 585 to
     * 0x0273 = 627.
     */
    public static final int ysf_message_item = 0x7f0c0249;
    public static final int ysf_message_item_action_list = 0x7f0c024a;
    public static final int ysf_message_item_activity = 0x7f0c024b;
    public static final int ysf_message_item_audio = 0x7f0c024c;
    public static final int ysf_message_item_bot_button = 0x7f0c024d;
    public static final int ysf_message_item_bot_footer = 0x7f0c024e;
    public static final int ysf_message_item_bot_image = 0x7f0c024f;
    public static final int ysf_message_item_bot_list = 0x7f0c0250;
    public static final int ysf_message_item_bot_text = 0x7f0c0251;
    public static final int ysf_message_item_card_detail = 0x7f0c0252;
    public static final int ysf_message_item_card_image = 0x7f0c0253;
    public static final int ysf_message_item_card_layout = 0x7f0c0254;
    public static final int ysf_message_item_card_text = 0x7f0c0255;
    public static final int ysf_message_item_clickable_item = 0x7f0c0256;
    public static final int ysf_message_item_clickable_list = 0x7f0c0257;
    public static final int ysf_message_item_evaluation = 0x7f0c0258;
    public static final int ysf_message_item_file = 0x7f0c0259;
    public static final int ysf_message_item_form_notify = 0x7f0c025a;
    /**
     * The ysf_message_item_form_notify_item_ names sort image, input, title, which gives 0x025b,
     * 0x025c and 0x025d (603 to 605).
     */
    public static final int ysf_message_item_form_notify_item_image = 0x7f0c025b;
    public static final int ysf_message_item_form_notify_item_input = 0x7f0c025c;
    public static final int ysf_message_item_form_notify_item_title = 0x7f0c025d;
    public static final int ysf_message_item_form_request = 0x7f0c025e;
    public static final int ysf_message_item_form_request_item_image = 0x7f0c025f;
    public static final int ysf_message_item_form_request_item_text = 0x7f0c0260;
    public static final int ysf_message_item_goods = 0x7f0c0261;
    public static final int ysf_message_item_goods_inner = 0x7f0c0262;
    public static final int ysf_message_item_logistic = 0x7f0c0263;
    public static final int ysf_message_item_logistic_item = 0x7f0c0264;
    public static final int ysf_message_item_mix = 0x7f0c0265;
    public static final int ysf_message_item_mix_reply = 0x7f0c0266;
    public static final int ysf_message_item_notification = 0x7f0c0267;
    public static final int ysf_message_item_order_detail = 0x7f0c0268;
    public static final int ysf_message_item_order_status = 0x7f0c0269;
    public static final int ysf_message_item_picture = 0x7f0c026a;
    public static final int ysf_message_item_product = 0x7f0c026b;
    public static final int ysf_message_item_refund = 0x7f0c026c;
    public static final int ysf_message_item_robot_evaluation = 0x7f0c026d;
    public static final int ysf_message_item_separator = 0x7f0c026e;
    public static final int ysf_message_item_text = 0x7f0c026f;
    public static final int ysf_message_item_thumb_progress_bar_text = 0x7f0c0270;
    public static final int ysf_message_item_unknown = 0x7f0c0271;
    public static final int ysf_message_item_video = 0x7f0c0272;
    public static final int ysf_message_item_withdrawal_notify = 0x7f0c0273;
    public static final int ysf_message_quick_entry_item = 0x7f0c0274;
    public static final int ysf_message_quick_entry_layout = 0x7f0c0275;
    public static final int ysf_message_tv_mix_reply = 0x7f0c0276;
    /**
     * ysf_msg_holder_event_base (0x0277 = 631) follows ysf_message_tv_mix_reply (0x0276). "msg"
     * sorts after "mes" because 'e' is lower than 's' at the second character.
     */
    public static final int ysf_msg_holder_event_base = 0x7f0c0277;
    public static final int ysf_msg_item_radio_btn = 0x7f0c0278;
    public static final int ysf_msg_view_holder_recommend_product = 0x7f0c0279;
    public static final int ysf_new_message_tip_layout = 0x7f0c027a;
    public static final int ysf_photo_capture_item = 0x7f0c027b;
    /**
     * ysf_pick_image_activity (0x027c = 636) precedes every ysf_picker_ name. After the shared
     * "pick", '_' is lower than 'e'.
     */
    public static final int ysf_pick_image_activity = 0x7f0c027c;
    public static final int ysf_picker_album_activity = 0x7f0c027d;
    public static final int ysf_picker_image_folder_activity = 0x7f0c027e;
    public static final int ysf_picker_image_preview_activity = 0x7f0c027f;
    public static final int ysf_picker_images_fragment = 0x7f0c0280;
    public static final int ysf_picker_photo_grid_item = 0x7f0c0281;
    public static final int ysf_picker_photofolder_item = 0x7f0c0282;
    public static final int ysf_popup_save_video = 0x7f0c0283;
    public static final int ysf_popup_video_msg_item = 0x7f0c0284;
    public static final int ysf_popup_window_bot_list = 0x7f0c0285;
    public static final int ysf_popup_window_bot_list_header = 0x7f0c0286;
    public static final int ysf_popup_window_card_detail = 0x7f0c0287;
    public static final int ysf_popup_window_card_detail_group = 0x7f0c0288;
    public static final int ysf_popup_window_card_detail_item = 0x7f0c0289;
    public static final int ysf_popup_window_form = 0x7f0c028a;
    public static final int ysf_preview_image_from_camera_activity = 0x7f0c028b;
    public static final int ysf_preview_image_layout_multi_touch = 0x7f0c028c;
    public static final int ysf_product_tags_item = 0x7f0c028d;
    public static final int ysf_progress_dialog = 0x7f0c028e;
    /**
     * ysf_ptr_footer and ysf_ptr_header take 655 and 656 (0x028f, 0x0290), because 'f' is lower
     * than 'h'. This matches the default_ pair near the start.
     */
    public static final int ysf_ptr_footer = 0x7f0c028f;
    public static final int ysf_ptr_header = 0x7f0c0290;
    public static final int ysf_screen_lock_layout = 0x7f0c0291;
    public static final int ysf_service_action_menu_item = 0x7f0c0292;
    public static final int ysf_service_action_menu_item_folded = 0x7f0c0293;
    public static final int ysf_sticker_picker_view = 0x7f0c0294;
    public static final int ysf_title_bar = 0x7f0c0295;
    /**
     * ysf_title_bar_center (0x0296 = 662) follows ysf_title_bar (0x0295 = 661), its exact prefix.
     */
    public static final int ysf_title_bar_center = 0x7f0c0296;
    public static final int ysf_url_image_preview_item = 0x7f0c0297;
    public static final int ysf_view_holder_bubble_node = 0x7f0c0298;
    public static final int ysf_view_holder_card = 0x7f0c0299;
    public static final int ysf_view_holder_faq_list = 0x7f0c029a;
    public static final int ysf_view_holder_leave_msg_field_menu = 0x7f0c029b;
    public static final int ysf_view_holder_leave_msg_info = 0x7f0c029c;
    public static final int ysf_view_holder_order_list_goods = 0x7f0c029d;
    public static final int ysf_view_holder_order_list_order_header = 0x7f0c029e;
    public static final int ysf_view_video_start_icon = 0x7f0c029f;
    /**
     * ysf_viewholder_leave_msg_local (0x02a0 = 672) and ysf_item_vh_leave_msg_local (0x0239 = 569)
     * end alike but are 103 apart. Only their leading characters fix where each sorts.
     */
    public static final int ysf_viewholder_leave_msg_local = 0x7f0c02a0;
    public static final int ysf_watch_media_download_progress_layout = 0x7f0c02a1;
    public static final int ysf_watch_pic_and_video_item = 0x7f0c02a2;
    public static final int ysf_watch_picture_activity = 0x7f0c02a3;
    /**
     * This is the final constant: 0x02a4 is 2 × 256 + 164 = 676, and 676 + 1 = 677 entries in all,
     * decimal 2131493540. An id with upper half 0x7f0c and a lower half above 0x02a4 has no name
     * in this class.
     */
    public static final int ysf_watch_video_activity = 0x7f0c02a4;

    /**
     * This is the only constructor, and it is private, so no code outside the class can create an
     * instance. No instance would be useful anyway, because every member is static.
     */
    private R$layout() {
    }
}
