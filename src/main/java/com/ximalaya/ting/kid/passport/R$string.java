/*
 * Assigns each named string entry a fixed int identifier, so other code can pick a text entry by
 * number instead of by its content. The class has only static final int fields and a private
 * constructor, with no methods. Most fields are constant expressions that the Java compiler copies
 * into any class reading them. The two fields t_login_need_reset_pwd and t_login_alreadyBind are
 * set in the static initializer instead, so their values are read from this class at run time.
 * Within the declared block the numbers rise from top to bottom, and skipped numbers mark
 * identifiers that no field here carries.
 */
package com.ximalaya.ting.kid.passport;

/**
 * Every member is static, so fields are read through the class name. Reading either of the two
 * blank finals makes the JVM run the static initializer first, and only then is the value
 * available.
 */
public final class R$string {
    /**
     * This is the lowest value in the table, 2131820544. While names follow each other with no
     * skipped identifier, values count up by exactly one. For example,
     * abc_toolbar_collapse_description, 27 declarations further down, is 2131820544 + 27 =
     * 2131820571.
     */
    public static final int abandon_record = 2131820544;
    public static final int abc_action_bar_home_description = 2131820545;
    public static final int abc_action_bar_up_description = 2131820546;
    public static final int abc_action_menu_overflow_description = 2131820547;
    public static final int abc_action_mode_done = 2131820548;
    public static final int abc_activity_chooser_view_see_all = 2131820549;
    public static final int abc_activitychooserview_choose_application = 2131820550;
    public static final int abc_capital_off = 2131820551;
    public static final int abc_capital_on = 2131820552;
    public static final int abc_menu_alt_shortcut_label = 2131820553;
    public static final int abc_menu_ctrl_shortcut_label = 2131820554;
    public static final int abc_menu_delete_shortcut_label = 2131820555;
    public static final int abc_menu_enter_shortcut_label = 2131820556;
    public static final int abc_menu_function_shortcut_label = 2131820557;
    public static final int abc_menu_meta_shortcut_label = 2131820558;
    public static final int abc_menu_shift_shortcut_label = 2131820559;
    public static final int abc_menu_space_shortcut_label = 2131820560;
    public static final int abc_menu_sym_shortcut_label = 2131820561;
    public static final int abc_prepend_shortcut_label = 2131820562;
    public static final int abc_search_hint = 2131820563;
    public static final int abc_searchview_description_clear = 2131820564;
    public static final int abc_searchview_description_query = 2131820565;
    public static final int abc_searchview_description_search = 2131820566;
    public static final int abc_searchview_description_submit = 2131820567;
    public static final int abc_searchview_description_voice = 2131820568;
    public static final int abc_shareactionprovider_share_with = 2131820569;
    public static final int abc_shareactionprovider_share_with_application = 2131820570;
    public static final int abc_toolbar_collapse_description = 2131820571;
    public static final int account_balance = 2131820572;
    /**
     * The sequence jumps here from 2131820572 to 2131820574, and no field in this class holds
     * 2131820573. Code must not derive one entry's identifier from its neighbour's by adding or
     * subtracting one.
     */
    public static final int add_child = 2131820574;
    public static final int add_child_confirm = 2131820575;
    public static final int add_upload_record = 2131820576;
    /**
     * There is another gap: add_upload_record is 2131820576 and this entry is 2131820582, so five
     * values in between are unused by this class.
     */
    public static final int album_not_on_shelf_confirm = 2131820582;
    public static final int album_out_of_stock = 2131820583;
    public static final int app_name = 2131820589;
    public static final int baby_rank = 2131820601;
    public static final int bg_volume = 2131820603;
    public static final int buy = 2131820614;
    public static final int cancel = 2131820615;
    public static final int change_child = 2131820617;
    public static final int change_pic = 2131820618;
    public static final int check_update = 2131820625;
    public static final int check_update_fail = 2131820626;
    public static final int choose_sets = 2131820629;
    public static final int class_content = 2131820630;
    public static final int class_detail = 2131820631;
    public static final int class_not_practise = 2131820633;
    public static final int class_outline = 2131820634;
    public static final int class_practise = 2131820635;
    /**
     * These four entries happen to be consecutive, 2131820636 through 2131820639. That holds only
     * because no identifier is skipped between them, and this class does not guarantee it.
     */
    public static final int class_star_0 = 2131820636;
    public static final int class_star_1 = 2131820637;
    public static final int class_star_2 = 2131820638;
    public static final int class_star_3 = 2131820639;
    public static final int class_try = 2131820640;
    public static final int commodity_name = 2131820643;
    public static final int confirm = 2131820648;
    public static final int confirm_quit_quiz = 2131820651;
    public static final int confirm_save = 2131820652;
    public static final int contact_custom = 2131820653;
    public static final int course_updating = 2131820657;
    public static final int create = 2131820658;
    public static final int create_default_child = 2131820659;
    public static final int days = 2131820663;
    public static final int default_sustomer_care_name = 2131820664;
    public static final int del_batch = 2131820666;
    public static final int del_check = 2131820667;
    public static final int del_his_check = 2131820668;
    public static final int delete = 2131820672;
    public static final int dialog_recommend_title = 2131820673;
    public static final int dialog_red_packet_button = 2131820674;
    public static final int do_choice = 2131820675;
    public static final int do_choice_sex = 2131820676;
    public static final int do_too_fast = 2131820677;
    public static final int download = 2131820679;
    public static final int download_album = 2131820680;
    public static final int download_downloading = 2131820683;
    public static final int download_more = 2131820685;
    public static final int download_more_tracks_count = 2131820686;
    public static final int download_search_album_count = 2131820689;
    public static final int download_search_track_count = 2131820690;
    public static final int download_state_complete = 2131820694;
    public static final int download_state_pause = 2131820695;
    public static final int download_state_wait = 2131820696;
    public static final int download_track = 2131820697;
    public static final int download_track_fail = 2131820698;
    public static final int download_tracks = 2131820699;
    public static final int downloading_tracks_count = 2131820702;
    public static final int drafts = 2131820703;
    public static final int during_encode = 2131820704;
    public static final int edit = 2131820706;
    public static final int encode_fail = 2131820707;
    public static final int exit_app_btn_continue = 2131820727;
    public static final int exit_app_btn_leave = 2131820728;
    public static final int exit_app_tips = 2131820729;
    public static final int exit_login_btn_continue = 2131820730;
    public static final int exit_login_btn_leave = 2131820731;
    public static final int exit_login_tips = 2131820732;
    public static final int exit_login_tips_vip = 2131820733;
    public static final int exit_vip_purchase_btn_continue = 2131820734;
    public static final int exit_vip_purchase_btn_leave = 2131820735;
    public static final int exit_vip_purchase_title = 2131820736;
    public static final int exit_vip_purchase_title_sub = 2131820737;
    public static final int female = 2131820742;
    public static final int finish = 2131820743;
    public static final int finish_record = 2131820744;
    /**
     * This is the widest jump in this part of the table, from finish_record at 2131820744 to
     * 2131820804, a difference of 60 identifiers not declared here.
     */
    public static final int free_listener_for_vip_album = 2131820804;
    public static final int go_and_see = 2131820808;
    public static final int has_paid = 2131820812;
    public static final int has_uploaded = 2131820813;
    public static final int hint_child_sex = 2131820815;
    public static final int hint_enter_account = 2131820816;
    public static final int hint_enter_password = 2131820817;
    public static final int hint_enter_phone_number = 2131820818;
    public static final int hint_enter_verify_code = 2131820819;
    public static final int hint_old_password = 2131820822;
    public static final int hint_open_membership = 2131820823;
    public static final int hint_open_membership_for_course = 2131820824;
    public static final int hint_open_membership_for_tryout = 2131820825;
    public static final int hint_open_purchase = 2131820826;
    public static final int hint_reset_password_1 = 2131820827;
    public static final int hint_reset_password_2 = 2131820828;
    public static final int hint_search_bar = 2131820829;
    public static final int hint_set_password_1 = 2131820831;
    public static final int hint_set_password_2 = 2131820832;
    public static final int home_head_auto_calculator = 2131820833;
    public static final int home_top_bar_behavior = 2131820835;
    public static final int immediately_experience = 2131820840;
    public static final int interest_activity = 2131820841;
    public static final int join_child_listener = 2131820843;
    public static final int jump_out = 2131820845;
    public static final int keep_learn = 2131820846;
    public static final int kid_rank = 2131820848;
    public static final int last_login = 2131820867;
    public static final int last_track = 2131820868;
    /**
     * Each of these constants is inlined into the classes compiled against it. If this number
     * changed, code built earlier would keep using the old value until it is compiled again.
     */
    public static final int lbl_account = 2131820869;
    public static final int lbl_account_settings = 2131820870;
    public static final int lbl_add_child = 2131820872;
    public static final int lbl_agreement = 2131820874;
    public static final int lbl_album_introduce = 2131820875;
    public static final int lbl_album_name = 2131820876;
    public static final int lbl_album_state = 2131820877;
    public static final int lbl_album_state_finish = 2131820878;
    public static final int lbl_album_state_updating = 2131820879;
    public static final int lbl_ali_pay = 2131820880;
    public static final int lbl_allow_always = 2131820881;
    public static final int lbl_allow_mobile_data = 2131820882;
    public static final int lbl_allow_mobile_data_download = 2131820883;
    public static final int lbl_allow_this_time = 2131820884;
    public static final int lbl_analysis = 2131820885;
    public static final int lbl_answer = 2131820886;
    public static final int lbl_avatar = 2131820887;
    public static final int lbl_balance = 2131820890;
    public static final int lbl_bind_mobile = 2131820891;
    public static final int lbl_birthday = 2131820892;
    public static final int lbl_build_time = 2131820896;
    public static final int lbl_buy_vip = 2131820897;
    public static final int lbl_buy_vip_for_discount = 2131820901;
    public static final int lbl_charge_and_pay = 2131820905;
    public static final int lbl_child_info = 2131820906;
    public static final int lbl_clear_cache = 2131820907;
    public static final int lbl_complete_quiz = 2131820909;
    public static final int lbl_contact_customer_care_for_payment = 2131820911;
    public static final int lbl_continue_playing = 2131820912;
    public static final int lbl_continue_to_listen = 2131820913;
    public static final int lbl_course_tryout = 2131820914;
    public static final int lbl_current_version = 2131820915;
    public static final int lbl_custom_xi_point = 2131820916;
    public static final int lbl_customer_care = 2131820917;
    public static final int lbl_daily_click_get_prize = 2131820918;
    public static final int lbl_daily_click_prize_title = 2131820919;
    public static final int lbl_daily_click_success = 2131820920;
    public static final int lbl_debug_version = 2131820921;
    public static final int lbl_delete_child = 2131820922;
    public static final int lbl_discount_price = 2131820925;
    public static final int lbl_dl_auto = 2131820926;
    public static final int lbl_dl_high = 2131820927;
    public static final int lbl_dl_standard = 2131820928;
    public static final int lbl_download_sound_quality = 2131820929;
    public static final int lbl_enter_child_name = 2131820931;
    public static final int lbl_forget_password = 2131820933;
    public static final int lbl_free_course = 2131820934;
    public static final int lbl_frequently_playing = 2131820935;
    public static final int lbl_get_freeflow = 2131820936;
    public static final int lbl_go_to_index_page = 2131820937;
    public static final int lbl_hot_word = 2131820939;
    public static final int lbl_last_time_login = 2131820940;
    public static final int lbl_load_local_patch = 2131820943;
    public static final int lbl_load_local_patch_hint = 2131820944;
    public static final int lbl_load_local_patch_success = 2131820945;
    public static final int lbl_load_local_patch_tips = 2131820946;
    public static final int lbl_loading_local_patch = 2131820947;
    public static final int lbl_local_patch_path = 2131820949;
    public static final int lbl_login_by_password = 2131820950;
    public static final int lbl_login_by_verify_code = 2131820951;
    public static final int lbl_login_settings = 2131820952;
    public static final int lbl_login_to_select_stage = 2131820953;
    public static final int lbl_max_child_count = 2131820956;
    public static final int lbl_memory_leak_detection = 2131820957;
    public static final int lbl_more_course = 2131820958;
    public static final int lbl_my_course = 2131820960;
    public static final int lbl_my_download = 2131820961;
    public static final int lbl_my_sounds = 2131820962;
    public static final int lbl_my_subscription = 2131820963;
    public static final int lbl_name = 2131820964;
    public static final int lbl_next_question = 2131820966;
    public static final int lbl_not_subscribed = 2131820967;
    public static final int lbl_old_password = 2131820968;
    public static final int lbl_ongoing_courses = 2131820969;
    public static final int lbl_order_asc = 2131820970;
    public static final int lbl_order_dec = 2131820971;
    public static final int lbl_password = 2131820973;
    public static final int lbl_pay = 2131820974;
    public static final int lbl_pay_price = 2131820975;
    public static final int lbl_payment_confirm = 2131820976;
    public static final int lbl_payment_instructions = 2131820977;
    public static final int lbl_payment_mode = 2131820978;
    public static final int lbl_payment_tracks = 2131820979;
    public static final int lbl_phone = 2131820981;
    public static final int lbl_pick_stage = 2131820982;
    public static final int lbl_play_history = 2131820985;
    public static final int lbl_playing_with_mobile_data = 2131820987;
    public static final int lbl_preferential = 2131820988;
    public static final int lbl_prev_question = 2131820989;
    public static final int lbl_preview_mode = 2131820990;
    public static final int lbl_price = 2131820991;
    public static final int lbl_price_need_pay = 2131820992;
    public static final int lbl_prod_env = 2131820993;
    public static final int lbl_product_name = 2131820994;
    public static final int lbl_qq = 2131820996;
    public static final int lbl_quit_quiz = 2131820997;
    public static final int lbl_quiz_detail = 2131820998;
    public static final int lbl_quiz_error = 2131820999;
    public static final int lbl_re_pay = 2131821000;
    public static final int lbl_reading = 2131821001;
    public static final int lbl_recharge = 2131821002;
    public static final int lbl_recharge_and_pay = 2131821003;
    public static final int lbl_recharge_instructions = 2131821004;
    public static final int lbl_recommend_to_friends = 2131821006;
    public static final int lbl_refund = 2131821007;
    public static final int lbl_release_version = 2131821008;
    public static final int lbl_reset_password = 2131821010;
    public static final int lbl_reset_password_1 = 2131821011;
    public static final int lbl_reset_password_2 = 2131821012;
    public static final int lbl_retry_playing = 2131821013;
    public static final int lbl_retry_quiz = 2131821014;
    public static final int lbl_scan_qr_code = 2131821015;
    public static final int lbl_search_history = 2131821017;
    public static final int lbl_search_tracks_count = 2131821018;
    public static final int lbl_send_verify_code = 2131821019;
    public static final int lbl_set_password = 2131821021;
    public static final int lbl_set_password_1 = 2131821022;
    public static final int lbl_set_password_2 = 2131821023;
    public static final int lbl_setting_buy_vip = 2131821024;
    public static final int lbl_setting_convert_vip = 2131821025;
    public static final int lbl_sex = 2131821026;
    public static final int lbl_share_moment = 2131821028;
    public static final int lbl_share_qq = 2131821029;
    public static final int lbl_share_wechat = 2131821030;
    public static final int lbl_share_weibo = 2131821031;
    public static final int lbl_subscribed = 2131821032;
    public static final int lbl_switch_to_audio = 2131821033;
    public static final int lbl_switch_to_video = 2131821034;
    public static final int lbl_third_part_login = 2131821035;
    public static final int lbl_timer_1_track = 2131821036;
    public static final int lbl_timer_shutdown = 2131821037;
    public static final int lbl_try_listening = 2131821039;
    public static final int lbl_tryout_tracks = 2131821040;
    public static final int lbl_unbind = 2131821041;
    public static final int lbl_unicom_free_flow_entrance = 2131821042;
    public static final int lbl_unset = 2131821043;
    public static final int lbl_verify_code = 2131821044;
    public static final int lbl_vip_convert = 2131821045;
    public static final int lbl_vip_free_course = 2131821046;
    public static final int lbl_vip_info = 2131821047;
    public static final int lbl_vip_tracks = 2131821049;
    public static final int lbl_wechat = 2131821051;
    public static final int lbl_weibo = 2131821052;
    public static final int lbl_xi_point = 2131821054;
    public static final int lbl_xi_point_pay = 2131821055;
    public static final int learn_desc = 2131821059;
    public static final int login = 2131821070;
    public static final int logout = 2131821074;
    public static final int long_click_to_recognize = 2131821075;
    public static final int male = 2131821077;
    public static final int manuscript = 2131821078;
    public static final int max_record_arrive = 2131821099;
    public static final int my_pep_books = 2131821138;
    public static final int name_repeat_toast = 2131821139;
    public static final int name_rule = 2131821140;
    public static final int name_rule_toast = 2131821141;
    public static final int need_purchase = 2131821142;
    public static final int new_album_rank = 2131821143;
    public static final int next = 2131821144;
    public static final int next_video = 2131821145;
    public static final int no_bg_music = 2131821146;
    public static final int no_camera = 2131821147;
    /**
     * The sequence skips 2131821148 between no_camera (2131821147) and this entry (2131821149), so
     * adjacent names are again not adjacent numbers.
     */
    public static final int no_enough_space = 2131821149;
    public static final int no_manuscript = 2131821150;
    public static final int no_more_loading = 2131821151;
    public static final int no_space_available_confirm = 2131821153;
    public static final int not_finish = 2131821156;
    public static final int notify_permission_request = 2131821159;
    public static final int notify_permission_request_assure = 2131821160;
    public static final int notify_permission_request_deny = 2131821161;
    public static final int notify_permission_request_deny_desc = 2131821162;
    public static final int ok = 2131821163;
    public static final int on_recording = 2131821164;
    public static final int online_audio = 2131821166;
    public static final int only_purchase_download = 2131821167;
    public static final int only_purchase_playing = 2131821168;
    public static final int only_vip_download = 2131821169;
    public static final int open_membership = 2131821171;
    public static final int out_of_stock = 2131821175;
    public static final int paid_album = 2131821176;
    public static final int pep_book_choose = 2131821186;
    public static final int pep_buy = 2131821187;
    public static final int pep_duration_days = 2131821188;
    public static final int pep_education = 2131821189;
    public static final int pep_group = 2131821190;
    public static final int pep_many_people_use = 2131821191;
    public static final int percentage = 2131821192;
    public static final int permission_deny_perm_camera = 2131821194;
    public static final int permission_deny_perm_camera_storage = 2131821195;
    public static final int permission_deny_perm_read_sdcard = 2131821196;
    public static final int permission_deny_perm_record = 2131821197;
    public static final int permission_deny_perm_record_phone = 2131821198;
    public static final int photo_from_album = 2131821199;
    public static final int photo_from_camera = 2131821200;
    public static final int pic_pwd_hint = 2131821206;
    public static final int pic_pwd_input = 2131821207;
    public static final int play_all = 2131821210;
    public static final int play_list = 2131821214;
    public static final int play_rank = 2131821215;
    public static final int primary_rank = 2131821216;
    public static final int punch_card_activity = 2131821221;
    public static final int punch_card_activity_14 = 2131821222;
    public static final int punch_card_activity_share = 2131821223;
    public static final int punch_card_day = 2131821224;
    public static final int punch_card_get_award = 2131821225;
    public static final int rank = 2131821234;
    public static final int rank_info = 2131821235;
    public static final int rank_only_show_top_ten = 2131821237;
    public static final int record_abandon = 2131821248;
    public static final int record_abandon_info = 2131821249;
    public static final int record_again = 2131821250;
    public static final int record_bg_music_name = 2131821252;
    public static final int record_error = 2131821253;
    public static final int record_once_again = 2131821261;
    public static final int redownload = 2131821263;
    public static final int refresh = 2131821264;
    public static final int refresh_sub_scene = 2131821266;
    public static final int register_protocol = 2131821268;
    public static final int reload = 2131821269;
    public static final int rerecord_request = 2131821270;
    public static final int rerecord_request_info = 2131821271;
    public static final int restart_app_confirm = 2131821272;
    public static final int search_menu_title = 2131821275;
    public static final int search_more = 2131821276;
    public static final int search_txt = 2131821277;
    public static final int select_all = 2131821278;
    public static final int share = 2131821280;
    public static final int share_app_desc = 2131821281;
    public static final int share_app_title = 2131821282;
    public static final int share_follow_info = 2131821283;
    public static final int share_rank_des = 2131821284;
    public static final int share_readings_desc = 2131821285;
    public static final int sso_auth_confirm = 2131821287;
    public static final int stage_right_now = 2131821288;
    public static final int start = 2131821289;
    public static final int start_downloading_apk = 2131821290;
    public static final int start_experience = 2131821291;
    public static final int start_record = 2131821292;
    public static final int status_bar_notification_info_overflow = 2131821293;
    public static final int subs_album_detail = 2131821297;
    public static final int subscribe_track_fail = 2131821298;
    public static final int subscribe_track_success = 2131821299;
    /**
     * Because the values increase strictly down the list, no two constants in this block share a
     * value. The two fields assigned in the static block land in gaps of this sequence, so they
     * don't collide either.
     */
    public static final int t_album_sold_out = 2131821301;
    public static final int t_bind_failure = 2131821302;
    public static final int t_bind_success = 2131821303;
    public static final int t_delete_failure = 2131821304;
    public static final int t_delete_success = 2131821305;
    public static final int t_error_data_source = 2131821306;
    public static final int t_error_data_source_schedule_next = 2131821307;
    public static final int t_error_media_out_of_sale = 2131821308;
    public static final int t_error_media_out_of_sale_schedule_next = 2131821309;
    /**
     * This entry is 2131821310, and t_login_expired on the next line is 2131821312. The missing
     * 2131821311 is the value the static initializer gives t_login_alreadyBind, which is declared
     * at the end of the class but belongs numerically here.
     */
    public static final int t_login_account_frozen = 2131821310;
    public static final int t_login_expired = 2131821312;
    public static final int t_login_failure = 2131821313;
    public static final int t_login_need_bind_phone = 2131821314;
    public static final int t_login_need_captcha_verify = 2131821315;
    /**
     * This entry is 2131821317, and t_login_need_captcha_verify just above is 2131821315. The
     * missing 2131821316 is the value the static initializer assigns to t_login_need_reset_pwd.
     */
    public static final int t_login_pic_captcha_verify_failure = 2131821317;
    public static final int t_login_pwd_no_set = 2131821318;
    public static final int t_login_success = 2131821319;
    public static final int t_login_verify_phone = 2131821320;
    public static final int t_modify_failure = 2131821321;
    public static final int t_modify_success = 2131821323;
    public static final int t_network_abnormally = 2131821324;
    public static final int t_no_tryout_tracks = 2131821325;
    public static final int t_password_is_not_same = 2131821328;
    public static final int t_patch_file_not_exist = 2131821329;
    public static final int t_patch_version_error = 2131821330;
    public static final int t_send_verify_code_failure = 2131821331;
    public static final int t_send_verify_code_success = 2131821332;
    public static final int t_unbind_failure = 2131821334;
    public static final int t_unbind_success = 2131821335;
    public static final int tab_complete_courses = 2131821336;
    public static final int tab_recommend = 2131821337;
    public static final int tab_undone_courses = 2131821338;
    public static final int think_seriously = 2131821344;
    public static final int timing = 2131821345;
    /**
     * This entry jumps from timing at 2131821345 to 2131821362, leaving sixteen identifiers in
     * between that no field here declares.
     */
    public static final int tips_add_more_child = 2131821362;
    public static final int tips_album_not_on_shelf = 2131821363;
    public static final int tips_bind_to_login_with_third_party = 2131821365;
    public static final int tips_clear_caches = 2131821367;
    public static final int tips_common_error = 2131821368;
    public static final int tips_create_child = 2131821369;
    public static final int tips_daily_click_failure = 2131821370;
    public static final int tips_daily_click_load_failure = 2131821371;
    public static final int tips_daily_click_loading = 2131821372;
    public static final int tips_data_loading = 2131821373;
    public static final int tips_data_usage_warning = 2131821374;
    public static final int tips_delete_child = 2131821375;
    public static final int tips_dl_auto = 2131821377;
    public static final int tips_dl_high = 2131821378;
    public static final int tips_dl_standard = 2131821379;
    public static final int tips_download_quality = 2131821380;
    public static final int tips_enter_child_name = 2131821381;
    public static final int tips_in_audio_mode = 2131821384;
    public static final int tips_loading_error = 2131821387;
    public static final int tips_login = 2131821388;
    public static final int tips_logout = 2131821390;
    public static final int tips_media_not_on_shelf = 2131821392;
    public static final int tips_mobile_data_auth = 2131821393;
    public static final int tips_mobile_download_auth = 2131821394;
    public static final int tips_network_abnormally = 2131821395;
    public static final int tips_network_slow = 2131821396;
    public static final int tips_no_automated_keyword = 2131821397;
    public static final int tips_no_complete_course = 2131821398;
    public static final int tips_no_download_album = 2131821399;
    public static final int tips_no_downloading = 2131821400;
    public static final int tips_no_downloading_tracks = 2131821401;
    public static final int tips_no_more_courses = 2131821402;
    public static final int tips_no_ongoing_course = 2131821404;
    public static final int tips_no_paid_album = 2131821405;
    public static final int tips_no_play = 2131821406;
    public static final int tips_no_search_result = 2131821407;
    public static final int tips_no_space_available = 2131821408;
    public static final int tips_no_subs_tracks = 2131821409;
    public static final int tips_no_subscription = 2131821410;
    public static final int tips_no_uploaded_tracks = 2131821411;
    public static final int tips_pay_for_album = 2131821412;
    public static final int tips_payment_failure = 2131821413;
    public static final int tips_payment_loading_error = 2131821414;
    public static final int tips_payment_success = 2131821415;
    public static final int tips_playing_error = 2131821416;
    public static final int tips_playing_error_network = 2131821417;
    public static final int tips_post_answer_error = 2131821418;
    public static final int tips_quit_quiz = 2131821422;
    public static final int tips_quiz_not_support = 2131821423;
    public static final int tips_recharge_instructions = 2131821424;
    public static final int tips_recharge_xi_point_failure = 2131821425;
    public static final int tips_recharge_xi_point_success = 2131821426;
    public static final int tips_restart_app = 2131821435;
    public static final int tips_sso_auth = 2131821438;
    public static final int tips_tryout_complete = 2131821439;
    public static final int title_album_payment = 2131821441;
    public static final int title_child_info = 2131821443;
    public static final int title_customer_care = 2131821448;
    public static final int title_download_quality = 2131821450;
    public static final int title_enter_child_name = 2131821451;
    public static final int title_find_password = 2131821452;
    public static final int title_hotfix_test = 2131821453;
    public static final int title_input_child_info = 2131821454;
    public static final int title_learn = 2131821455;
    public static final int title_listen = 2131821456;
    public static final int title_me = 2131821457;
    public static final int title_modify_name = 2131821458;
    public static final int title_modify_sex = 2131821459;
    public static final int title_payment = 2131821461;
    public static final int title_payment_failure = 2131821462;
    public static final int title_payment_instructions = 2131821463;
    public static final int title_payment_success = 2131821464;
    public static final int title_pep_payment_instructions = 2131821465;
    public static final int title_quiz = 2131821468;
    public static final int title_readings_column = 2131821469;
    public static final int title_recharge = 2131821470;
    public static final int title_recommend_courses = 2131821471;
    public static final int title_record = 2131821472;
    public static final int title_settings = 2131821473;
    public static final int title_test_mode = 2131821474;
    public static final int title_vip_purchase = 2131821476;
    public static final int track_uploading = 2131821488;
    public static final int try_pep = 2131821489;
    public static final int try_re_upload = 2131821490;
    /**
     * There is a large jump from try_re_upload at 2131821490 to 2131821524. The identifiers in
     * between are not present in this class.
     */
    public static final int unsubscribe = 2131821524;
    public static final int unsubscribe_track_fail = 2131821525;
    public static final int unsubscribe_track_success = 2131821526;
    public static final int update_new_version = 2131821527;
    public static final int update_new_version_fail = 2131821528;
    public static final int update_new_version_fail_info = 2131821529;
    public static final int upload_fail = 2131821542;
    public static final int upload_success = 2131821547;
    public static final int upload_success_info = 2131821548;
    public static final int user_confirm = 2131821551;
    public static final int validity_day = 2131821553;
    public static final int vip_only = 2131821555;
    public static final int wait_to_upload = 2131821579;
    public static final int wrong_phone_num = 2131821581;
    public static final int xi_point = 2131821583;
    public static final int xi_point_buy = 2131821584;
    /**
     * This is the highest value in the class, 2131821585. Every other field, including the two set
     * in the static block, is lower.
     */
    public static final int xi_point_count = 2131821585;
    /**
     * This is a blank final with no initializer, so it is not a constant expression. It cannot be
     * used as a case label in a switch, and callers fetch its value from this class when they run.
     */
    public static final int t_login_need_reset_pwd;
    /**
     * Its value, 2131821311, sits inside the ascending range between t_login_account_frozen and
     * t_login_expired, even though the declaration comes after every constant.
     */
    public static final int t_login_alreadyBind;

    // Assigned at class initialization, so these are not compile-time constants
    static {
        // Each blank static final must be definitely assigned exactly once in this block, or
        // compilation fails. The two assignments don't depend on each other, so their order does
        // not matter.
        t_login_alreadyBind = 2131821311;
        // Unlike the inlined constants above, a change to this number reaches every caller at the
        // next class load without recompiling those callers.
        t_login_need_reset_pwd = 2131821316;
    }

    /**
     * Being private, the constructor stops other code from making instances. Together with the
     * final class, this leaves the static fields as the only way to use this type.
     */
    private R$string() {
    }
}
