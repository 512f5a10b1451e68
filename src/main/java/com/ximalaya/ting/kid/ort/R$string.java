/*
 * Maps each string name used by the app to a fixed int id, held as public static final fields of a
 * single class that is never instantiated. Callers read a field such as R$string.cancel and pass
 * the int to Android APIs that take a string resource id, such as Context.getString(int) or
 * TextView.setText(int), which look the text up in the packaged resources. All fields but two are
 * compile-time constants that javac copies into each calling class. The other two,
 * ort_function_library_text and ort_week_plan_level, are blank finals assigned once in the static
 * block at class initialization. No field changes after that.
 */
package com.ximalaya.ting.kid.ort;

/**
 * Final and with only a private constructor, so it is never subclassed or instantiated and serves
 * purely as a holder of static int ids. '$' is an ordinary identifier character in Java, so source
 * code names this class R$string directly.
 */
public final class R$string {

    /**
     * Smallest value in the class: 0x7f110000 is 2131820544 in decimal. Each following field holds
     * a larger value than the field above it, so the list is sorted by value and no two fields
     * share an id.
     */
    public static final int abandon_record=0x7f110000;
    /**
     * From here through abc_toolbar_collapse_description the values run without a break, from
     * 0x7f110001 up to 0x7f11001b, one step per line: 27 fields for 27 consecutive ids.
     */
    public static final int abc_action_bar_home_description=0x7f110001;
    public static final int abc_action_bar_up_description=0x7f110002;
    public static final int abc_action_menu_overflow_description=0x7f110003;
    public static final int abc_action_mode_done=0x7f110004;
    public static final int abc_activity_chooser_view_see_all=0x7f110005;
    public static final int abc_activitychooserview_choose_application=0x7f110006;
    public static final int abc_capital_off=0x7f110007;
    public static final int abc_capital_on=0x7f110008;
    public static final int abc_menu_alt_shortcut_label=0x7f110009;
    public static final int abc_menu_ctrl_shortcut_label=0x7f11000a;
    public static final int abc_menu_delete_shortcut_label=0x7f11000b;
    public static final int abc_menu_enter_shortcut_label=0x7f11000c;
    public static final int abc_menu_function_shortcut_label=0x7f11000d;
    public static final int abc_menu_meta_shortcut_label=0x7f11000e;
    public static final int abc_menu_shift_shortcut_label=0x7f11000f;
    public static final int abc_menu_space_shortcut_label=0x7f110010;
    public static final int abc_menu_sym_shortcut_label=0x7f110011;
    public static final int abc_prepend_shortcut_label=0x7f110012;
    public static final int abc_search_hint=0x7f110013;
    public static final int abc_searchview_description_clear=0x7f110014;
    public static final int abc_searchview_description_query=0x7f110015;
    public static final int abc_searchview_description_search=0x7f110016;
    public static final int abc_searchview_description_submit=0x7f110017;
    public static final int abc_searchview_description_voice=0x7f110018;
    public static final int abc_shareactionprovider_share_with=0x7f110019;
    public static final int abc_shareactionprovider_share_with_application=0x7f11001a;
    public static final int abc_toolbar_collapse_description=0x7f11001b;
    /**
     * From this point the values no longer rise by exactly one per line. A field's offset from
     * 0x7f110000 is therefore not its position in the list. For example, buy is the 41st field but
     * its offset is 0x46, which is 70. Refer to each id by its field name rather than computing it
     * from an index.
     */
    public static final int account_balance=0x7f11001c;
    /**
     * add_child (0x7f11001e) and lbl_add_child (0x7f110148) are separate ids. A lookup of one
     * never returns the entry of the other, so each caller gets the text of the field it names.
     */
    public static final int add_child=0x7f11001e;
    public static final int add_child_confirm=0x7f11001f;
    public static final int add_upload_record=0x7f110020;
    public static final int album_not_on_shelf_confirm=0x7f110026;
    public static final int album_out_of_stock=0x7f110027;
    /**
     * As with every field here, the int means something only to the resource table packaged with
     * the app. Resources.getString looks the id up there and throws Resources.NotFoundException
     * when the table has no string entry for it.
     */
    public static final int app_name=0x7f11002d;
    public static final int appbar_scrolling_view_behavior=0x7f11002f;
    public static final int baby_rank=0x7f110039;
    public static final int bg_volume=0x7f11003b;
    /**
     * bottom_sheet_behavior (0x7f11003e) comes before bottomsheet_action_expand_halfway
     * (0x7f11003f). The two names first differ at '_' versus 's', and '_' has the lower character
     * code. The whole list is ordered by this character-code comparison, and the values rise in
     * the same order.
     */
    public static final int bottom_sheet_behavior=0x7f11003e;
    public static final int bottomsheet_action_expand_halfway=0x7f11003f;
    public static final int buy=0x7f110046;
    /**
     * A compile-time constant: a call such as setText(R$string.cancel) is compiled with the
     * literal 0x7f110047 in the calling class. Changing the value on this line has no effect on
     * that caller until the caller is compiled again.
     */
    public static final int cancel=0x7f110047;
    public static final int change_child=0x7f110049;
    public static final int change_pic=0x7f11004a;
    public static final int channel_name_playing=0x7f11004d;
    public static final int character_counter_content_description=0x7f11004e;
    public static final int character_counter_overflowed_content_description=0x7f11004f;
    public static final int character_counter_pattern=0x7f110050;
    public static final int check_update=0x7f110051;
    public static final int check_update_fail=0x7f110052;
    public static final int chip_text=0x7f110054;
    public static final int choose_sets=0x7f110055;
    public static final int class_content=0x7f110056;
    public static final int class_detail=0x7f110057;
    public static final int class_not_practise=0x7f110059;
    public static final int class_outline=0x7f11005a;
    public static final int class_practise=0x7f11005b;
    /**
     * The four class_star_ fields hold consecutive values, 0x7f11005c through 0x7f11005f. An id
     * computed as class_star_0 + n therefore equals class_star_n for n from 0 to 3, but only while
     * these four stay adjacent. With n = 4 the result is 0x7f110060, which is class_try.
     */
    public static final int class_star_0=0x7f11005c;
    public static final int class_star_1=0x7f11005d;
    public static final int class_star_2=0x7f11005e;
    public static final int class_star_3=0x7f11005f;
    public static final int class_try=0x7f110060;
    public static final int clear_text_end_icon_content_description=0x7f110062;
    public static final int commodity_name=0x7f110063;
    /**
     * Reading a constant such as this one does not initialize R$string, because javac has already
     * put the value into the reading class. Only a read of one of the two fields assigned in the
     * static block at the end makes the class initialize.
     */
    public static final int confirm=0x7f110068;
    public static final int confirm_quit_quiz=0x7f11006b;
    public static final int confirm_save=0x7f11006c;
    public static final int contact_custom=0x7f11006d;
    public static final int course_updating=0x7f110071;
    public static final int create=0x7f110072;
    public static final int create_default_child=0x7f110073;
    /**
     * Fields like this one are constant expressions, so they can serve as case labels in a switch
     * over an int id. The two ort_ fields declared without an initializer cannot, because their
     * values are not known at compile time.
     */
    public static final int days=0x7f110077;
    public static final int default_sustomer_care_name=0x7f110078;
    public static final int del_batch=0x7f11007a;
    public static final int del_check=0x7f11007b;
    public static final int del_his_check=0x7f11007c;
    public static final int delete=0x7f110080;
    public static final int dialog_recommend_title=0x7f110081;
    public static final int dialog_red_packet_button=0x7f110082;
    public static final int do_choice=0x7f110083;
    public static final int do_choice_sex=0x7f110084;
    public static final int do_too_fast=0x7f110085;
    public static final int done=0x7f110086;
    public static final int download=0x7f110087;
    public static final int download_album=0x7f110088;
    public static final int download_downloading=0x7f11008b;
    public static final int download_more=0x7f11008d;
    /**
     * The int says nothing about the form of the text behind it. Resources.getString(int) returns
     * the stored text unchanged, while getString(int, Object...) runs it through String.format
     * with the given arguments, so a caller must match the stored text.
     */
    public static final int download_more_tracks_count=0x7f11008e;
    public static final int download_search_album_count=0x7f110091;
    public static final int download_search_track_count=0x7f110092;
    /**
     * download_state_complete, download_state_pause and download_state_wait hold 0x7f110096,
     * 0x7f110097 and 0x7f110098. Their order follows the names, as everywhere in this list, so
     * adjacent values imply nothing beyond adjacent names.
     */
    public static final int download_state_complete=0x7f110096;
    public static final int download_state_pause=0x7f110097;
    public static final int download_state_wait=0x7f110098;
    public static final int download_track=0x7f110099;
    public static final int download_track_fail=0x7f11009a;
    public static final int download_tracks=0x7f11009b;
    public static final int downloading_tracks_count=0x7f11009e;
    public static final int drafts=0x7f11009f;
    public static final int during_encode=0x7f1100a0;
    public static final int edit=0x7f1100a2;
    public static final int encode_fail=0x7f1100a3;
    public static final int error_icon_content_description=0x7f1100a4;
    /**
     * The exit_ fields from exit_app_btn_continue to exit_vip_purchase_title_sub form an unbroken
     * run of eleven values, 0x7f1100b7 through 0x7f1100c1, one per line.
     */
    public static final int exit_app_btn_continue=0x7f1100b7;
    public static final int exit_app_btn_leave=0x7f1100b8;
    public static final int exit_app_tips=0x7f1100b9;
    public static final int exit_login_btn_continue=0x7f1100ba;
    public static final int exit_login_btn_leave=0x7f1100bb;
    public static final int exit_login_tips=0x7f1100bc;
    public static final int exit_login_tips_vip=0x7f1100bd;
    public static final int exit_vip_purchase_btn_continue=0x7f1100be;
    public static final int exit_vip_purchase_btn_leave=0x7f1100bf;
    public static final int exit_vip_purchase_title=0x7f1100c0;
    public static final int exit_vip_purchase_title_sub=0x7f1100c1;
    public static final int exposed_dropdown_menu_content_description=0x7f1100c3;
    public static final int fab_transformation_scrim_behavior=0x7f1100c4;
    public static final int fab_transformation_sheet_behavior=0x7f1100c5;
    /**
     * female (0x7f1100c6) and male (0x7f110215) lie far apart because placement is by name. Code
     * that maps an id back to one of them must compare against both fields and cannot rely on a
     * range between them.
     */
    public static final int female=0x7f1100c6;
    public static final int finish=0x7f1100c7;
    public static final int finish_record=0x7f1100c8;
    public static final int free_listener_for_vip_album=0x7f110104;
    public static final int go=0x7f110107;
    public static final int go_and_see=0x7f110108;
    public static final int has_paid=0x7f11010c;
    public static final int has_uploaded=0x7f11010d;
    public static final int hide_bottom_view_on_scroll_behavior=0x7f11010e;
    public static final int hint_child_sex=0x7f11010f;
    public static final int hint_enter_account=0x7f110110;
    public static final int hint_enter_password=0x7f110111;
    public static final int hint_enter_phone_number=0x7f110112;
    public static final int hint_enter_verify_code=0x7f110113;
    public static final int hint_old_password=0x7f110116;
    public static final int hint_open_membership=0x7f110117;
    public static final int hint_open_membership_for_course=0x7f110118;
    public static final int hint_open_membership_for_tryout=0x7f110119;
    public static final int hint_open_purchase=0x7f11011a;
    /**
     * hint_reset_password_1 and hint_reset_password_2 are adjacent (0x7f11011b, 0x7f11011c), and
     * so are hint_set_password_1 and hint_set_password_2 (0x7f11011f, 0x7f110120).
     * hint_search_bar, at 0x7f11011d, lies between the two pairs.
     */
    public static final int hint_reset_password_1=0x7f11011b;
    public static final int hint_reset_password_2=0x7f11011c;
    public static final int hint_search_bar=0x7f11011d;
    public static final int hint_set_password_1=0x7f11011f;
    public static final int hint_set_password_2=0x7f110120;
    public static final int home_head_auto_calculator=0x7f110121;
    public static final int home_top_bar_behavior=0x7f110123;
    public static final int icon_content_description=0x7f110127;
    public static final int immediately_experience=0x7f110128;
    public static final int interest_activity=0x7f110129;
    public static final int item_view_role_description=0x7f11012a;
    public static final int join_child_listener=0x7f11012b;
    public static final int jump_out=0x7f11012d;
    public static final int keep_learn=0x7f11012e;
    public static final int kid_rank=0x7f110130;
    public static final int last_login=0x7f110143;
    public static final int last_track=0x7f110144;
    public static final int lbl_account=0x7f110145;
    public static final int lbl_account_settings=0x7f110146;
    public static final int lbl_add_child=0x7f110148;
    public static final int lbl_agreement=0x7f11014a;
    public static final int lbl_album_introduce=0x7f11014b;
    public static final int lbl_album_name=0x7f11014c;
    public static final int lbl_album_state=0x7f11014d;
    public static final int lbl_album_state_finish=0x7f11014e;
    public static final int lbl_album_state_updating=0x7f11014f;
    public static final int lbl_ali_pay=0x7f110150;
    public static final int lbl_allow_always=0x7f110151;
    public static final int lbl_allow_mobile_data=0x7f110152;
    /**
     * lbl_allow_mobile_data_download (0x7f110153) sits right after lbl_allow_mobile_data
     * (0x7f110152). A name that is a prefix of another sorts first throughout this list.
     */
    public static final int lbl_allow_mobile_data_download=0x7f110153;
    public static final int lbl_allow_this_time=0x7f110154;
    public static final int lbl_analysis=0x7f110155;
    public static final int lbl_answer=0x7f110156;
    public static final int lbl_avatar=0x7f110157;
    public static final int lbl_balance=0x7f11015a;
    public static final int lbl_bind_mobile=0x7f11015b;
    public static final int lbl_birthday=0x7f11015c;
    public static final int lbl_build_time=0x7f110160;
    public static final int lbl_buy_vip=0x7f110161;
    public static final int lbl_buy_vip_for_discount=0x7f110165;
    public static final int lbl_charge_and_pay=0x7f110169;
    public static final int lbl_child_info=0x7f11016a;
    public static final int lbl_clear_cache=0x7f11016b;
    public static final int lbl_complete_quiz=0x7f11016d;
    public static final int lbl_contact_customer_care_for_payment=0x7f11016f;
    public static final int lbl_continue_playing=0x7f110170;
    public static final int lbl_continue_to_listen=0x7f110171;
    public static final int lbl_course_tryout=0x7f110172;
    public static final int lbl_current_version=0x7f110173;
    public static final int lbl_custom_xi_point=0x7f110174;
    public static final int lbl_customer_care=0x7f110175;
    public static final int lbl_daily_click_get_prize=0x7f110176;
    public static final int lbl_daily_click_prize_title=0x7f110177;
    public static final int lbl_daily_click_success=0x7f110178;
    public static final int lbl_debug_version=0x7f110179;
    public static final int lbl_delete_child=0x7f11017a;
    public static final int lbl_discount_price=0x7f11017d;
    /**
     * lbl_dl_auto, lbl_dl_high and lbl_dl_standard take 0x7f11017e, 0x7f11017f and 0x7f110180. The
     * tips_dl_ fields with the same suffixes take 0x7f110341 to 0x7f110343 in the same order, so
     * each tips_dl_ value is its lbl_dl_ value plus 0x1c3, for example 0x17e + 0x1c3 = 0x341. This
     * holds only while both runs stay consecutive.
     */
    public static final int lbl_dl_auto=0x7f11017e;
    public static final int lbl_dl_high=0x7f11017f;
    public static final int lbl_dl_standard=0x7f110180;
    public static final int lbl_download_sound_quality=0x7f110181;
    public static final int lbl_enter_child_name=0x7f110183;
    public static final int lbl_forget_password=0x7f110185;
    public static final int lbl_free_course=0x7f110186;
    public static final int lbl_frequently_playing=0x7f110187;
    public static final int lbl_get_freeflow=0x7f110188;
    public static final int lbl_go_to_index_page=0x7f110189;
    public static final int lbl_hot_word=0x7f11018b;
    public static final int lbl_last_time_login=0x7f11018c;
    public static final int lbl_load_local_patch=0x7f11018f;
    public static final int lbl_load_local_patch_hint=0x7f110190;
    public static final int lbl_load_local_patch_success=0x7f110191;
    public static final int lbl_load_local_patch_tips=0x7f110192;
    public static final int lbl_loading_local_patch=0x7f110193;
    public static final int lbl_local_patch_path=0x7f110195;
    public static final int lbl_login_by_password=0x7f110196;
    public static final int lbl_login_by_verify_code=0x7f110197;
    public static final int lbl_login_settings=0x7f110198;
    public static final int lbl_login_to_select_stage=0x7f110199;
    /**
     * The value is a plain int with no type of its own, so the compiler accepts it anywhere an int
     * is expected. Passing it to an API that wants a different kind of resource id compiles, but
     * fails or finds the wrong resource at run time.
     */
    public static final int lbl_max_child_count=0x7f11019c;
    public static final int lbl_memory_leak_detection=0x7f11019d;
    public static final int lbl_more_course=0x7f11019e;
    public static final int lbl_my_course=0x7f1101a0;
    public static final int lbl_my_download=0x7f1101a1;
    public static final int lbl_my_sounds=0x7f1101a2;
    public static final int lbl_my_subscription=0x7f1101a3;
    public static final int lbl_name=0x7f1101a4;
    public static final int lbl_next_question=0x7f1101a6;
    public static final int lbl_not_subscribed=0x7f1101a7;
    public static final int lbl_old_password=0x7f1101a8;
    public static final int lbl_ongoing_courses=0x7f1101a9;
    public static final int lbl_order_asc=0x7f1101aa;
    public static final int lbl_order_dec=0x7f1101ab;
    public static final int lbl_password=0x7f1101ad;
    public static final int lbl_pay=0x7f1101ae;
    public static final int lbl_pay_price=0x7f1101af;
    public static final int lbl_payment_confirm=0x7f1101b0;
    public static final int lbl_payment_instructions=0x7f1101b1;
    public static final int lbl_payment_mode=0x7f1101b2;
    public static final int lbl_payment_tracks=0x7f1101b3;
    public static final int lbl_phone=0x7f1101b5;
    public static final int lbl_pick_stage=0x7f1101b6;
    public static final int lbl_play_history=0x7f1101b9;
    public static final int lbl_playing_with_mobile_data=0x7f1101bb;
    public static final int lbl_preferential=0x7f1101bc;
    public static final int lbl_prev_question=0x7f1101bd;
    public static final int lbl_preview_mode=0x7f1101be;
    public static final int lbl_price=0x7f1101bf;
    public static final int lbl_price_need_pay=0x7f1101c0;
    public static final int lbl_prod_env=0x7f1101c1;
    public static final int lbl_product_name=0x7f1101c2;
    public static final int lbl_qq=0x7f1101c4;
    public static final int lbl_quit_quiz=0x7f1101c5;
    public static final int lbl_quiz_detail=0x7f1101c6;
    public static final int lbl_quiz_error=0x7f1101c7;
    public static final int lbl_re_pay=0x7f1101c8;
    public static final int lbl_reading=0x7f1101c9;
    public static final int lbl_recharge=0x7f1101ca;
    public static final int lbl_recharge_and_pay=0x7f1101cb;
    public static final int lbl_recharge_instructions=0x7f1101cc;
    public static final int lbl_recommend_to_friends=0x7f1101ce;
    public static final int lbl_refund=0x7f1101cf;
    public static final int lbl_release_version=0x7f1101d0;
    public static final int lbl_reset_password=0x7f1101d2;
    public static final int lbl_reset_password_1=0x7f1101d3;
    public static final int lbl_reset_password_2=0x7f1101d4;
    public static final int lbl_retry_playing=0x7f1101d5;
    public static final int lbl_retry_quiz=0x7f1101d6;
    public static final int lbl_scan_qr_code=0x7f1101d7;
    public static final int lbl_search_history=0x7f1101d9;
    public static final int lbl_search_tracks_count=0x7f1101da;
    public static final int lbl_send_verify_code=0x7f1101db;
    /**
     * lbl_set_password, lbl_set_password_1 and lbl_set_password_2 run from 0x7f1101dd to
     * 0x7f1101df. The name without a suffix sorts first because it is a prefix of the other two.
     * The lbl_reset_password trio above follows the same pattern, from 0x7f1101d2 to 0x7f1101d4.
     */
    public static final int lbl_set_password=0x7f1101dd;
    public static final int lbl_set_password_1=0x7f1101de;
    public static final int lbl_set_password_2=0x7f1101df;
    public static final int lbl_setting_buy_vip=0x7f1101e0;
    public static final int lbl_setting_convert_vip=0x7f1101e1;
    public static final int lbl_sex=0x7f1101e2;
    public static final int lbl_share_moment=0x7f1101e4;
    public static final int lbl_share_qq=0x7f1101e5;
    public static final int lbl_share_wechat=0x7f1101e6;
    public static final int lbl_share_weibo=0x7f1101e7;
    public static final int lbl_subscribed=0x7f1101e8;
    public static final int lbl_switch_to_audio=0x7f1101e9;
    public static final int lbl_switch_to_video=0x7f1101ea;
    public static final int lbl_third_part_login=0x7f1101eb;
    /**
     * lbl_timer_1_track sorts before lbl_timer_shutdown because the digit '1' has a lower
     * character code than 's'. The same byte-wise comparison puts '_' ahead of lowercase letters
     * elsewhere in the list.
     */
    public static final int lbl_timer_1_track=0x7f1101ec;
    public static final int lbl_timer_shutdown=0x7f1101ed;
    public static final int lbl_try_listening=0x7f1101ef;
    public static final int lbl_tryout_tracks=0x7f1101f0;
    public static final int lbl_unbind=0x7f1101f1;
    public static final int lbl_unicom_free_flow_entrance=0x7f1101f2;
    public static final int lbl_unset=0x7f1101f3;
    public static final int lbl_verify_code=0x7f1101f4;
    public static final int lbl_vip_convert=0x7f1101f5;
    public static final int lbl_vip_free_course=0x7f1101f6;
    public static final int lbl_vip_info=0x7f1101f7;
    public static final int lbl_vip_tracks=0x7f1101f9;
    public static final int lbl_wechat=0x7f1101fb;
    public static final int lbl_weibo=0x7f1101fc;
    public static final int lbl_xi_point=0x7f1101fe;
    public static final int lbl_xi_point_pay=0x7f1101ff;
    public static final int learn_desc=0x7f110203;
    /**
     * The four listview_ fields are consecutive, 0x7f110209 to 0x7f11020c. loading_done continues
     * the run at 0x7f11020d, and login continues it at 0x7f11020e.
     */
    public static final int listview_header_hint_normal=0x7f110209;
    public static final int listview_header_hint_release=0x7f11020a;
    public static final int listview_header_last_time=0x7f11020b;
    public static final int listview_loading=0x7f11020c;
    public static final int loading_done=0x7f11020d;
    public static final int login=0x7f11020e;
    public static final int logout=0x7f110212;
    public static final int long_click_to_recognize=0x7f110213;
    public static final int male=0x7f110215;
    public static final int manuscript=0x7f110216;
    /**
     * The material_ fields cover 0x7f110217 to 0x7f11022a without a break: twenty values on twenty
     * lines.
     */
    public static final int material_clock_display_divider=0x7f110217;
    public static final int material_clock_toggle_content_description=0x7f110218;
    public static final int material_hour_selection=0x7f110219;
    public static final int material_hour_suffix=0x7f11021a;
    public static final int material_minute_selection=0x7f11021b;
    public static final int material_minute_suffix=0x7f11021c;
    public static final int material_motion_easing_accelerated=0x7f11021d;
    public static final int material_motion_easing_decelerated=0x7f11021e;
    public static final int material_motion_easing_emphasized=0x7f11021f;
    public static final int material_motion_easing_linear=0x7f110220;
    public static final int material_motion_easing_standard=0x7f110221;
    public static final int material_slider_range_end=0x7f110222;
    public static final int material_slider_range_start=0x7f110223;
    public static final int material_timepicker_am=0x7f110224;
    public static final int material_timepicker_clock_mode_description=0x7f110225;
    public static final int material_timepicker_hour=0x7f110226;
    public static final int material_timepicker_minute=0x7f110227;
    public static final int material_timepicker_pm=0x7f110228;
    public static final int material_timepicker_select_time=0x7f110229;
    public static final int material_timepicker_text_input_mode_description=0x7f11022a;
    public static final int max_record_arrive=0x7f11022b;
    /**
     * The mtrl_ fields run unbroken from 0x7f11022e to 0x7f110250: thirty-five values on
     * thirty-five lines.
     */
    public static final int mtrl_badge_numberless_content_description=0x7f11022e;
    public static final int mtrl_chip_close_icon_content_description=0x7f11022f;
    public static final int mtrl_exceed_max_badge_number_content_description=0x7f110230;
    public static final int mtrl_exceed_max_badge_number_suffix=0x7f110231;
    public static final int mtrl_picker_a11y_next_month=0x7f110232;
    public static final int mtrl_picker_a11y_prev_month=0x7f110233;
    public static final int mtrl_picker_announce_current_selection=0x7f110234;
    public static final int mtrl_picker_cancel=0x7f110235;
    public static final int mtrl_picker_confirm=0x7f110236;
    public static final int mtrl_picker_date_header_selected=0x7f110237;
    public static final int mtrl_picker_date_header_title=0x7f110238;
    public static final int mtrl_picker_date_header_unselected=0x7f110239;
    public static final int mtrl_picker_day_of_week_column_header=0x7f11023a;
    public static final int mtrl_picker_invalid_format=0x7f11023b;
    public static final int mtrl_picker_invalid_format_example=0x7f11023c;
    public static final int mtrl_picker_invalid_format_use=0x7f11023d;
    public static final int mtrl_picker_invalid_range=0x7f11023e;
    public static final int mtrl_picker_navigate_to_year_description=0x7f11023f;
    public static final int mtrl_picker_out_of_range=0x7f110240;
    public static final int mtrl_picker_range_header_only_end_selected=0x7f110241;
    public static final int mtrl_picker_range_header_only_start_selected=0x7f110242;
    public static final int mtrl_picker_range_header_selected=0x7f110243;
    public static final int mtrl_picker_range_header_title=0x7f110244;
    public static final int mtrl_picker_range_header_unselected=0x7f110245;
    public static final int mtrl_picker_save=0x7f110246;
    public static final int mtrl_picker_text_input_date_hint=0x7f110247;
    public static final int mtrl_picker_text_input_date_range_end_hint=0x7f110248;
    public static final int mtrl_picker_text_input_date_range_start_hint=0x7f110249;
    public static final int mtrl_picker_text_input_day_abbr=0x7f11024a;
    public static final int mtrl_picker_text_input_month_abbr=0x7f11024b;
    public static final int mtrl_picker_text_input_year_abbr=0x7f11024c;
    public static final int mtrl_picker_toggle_to_calendar_input_mode=0x7f11024d;
    public static final int mtrl_picker_toggle_to_day_selection=0x7f11024e;
    public static final int mtrl_picker_toggle_to_text_input_mode=0x7f11024f;
    public static final int mtrl_picker_toggle_to_year_selection=0x7f110250;
    public static final int my_pep_books=0x7f110252;
    public static final int name_repeat_toast=0x7f110253;
    public static final int name_rule=0x7f110254;
    public static final int name_rule_toast=0x7f110255;
    public static final int need_purchase=0x7f110256;
    public static final int new_album_rank=0x7f110257;
    public static final int next=0x7f110258;
    public static final int next_video=0x7f110259;
    public static final int no_bg_music=0x7f11025a;
    public static final int no_camera=0x7f11025b;
    public static final int no_enough_space=0x7f11025d;
    public static final int no_manuscript=0x7f11025e;
    public static final int no_more_loading=0x7f11025f;
    public static final int no_playing_media=0x7f110260;
    public static final int no_space_available_confirm=0x7f110261;
    public static final int not_finish=0x7f110264;
    /**
     * notify_permission_request and its three suffixed variants hold 0x7f110267 through 0x7f11026a
     * in a single run, with the unsuffixed name first.
     */
    public static final int notify_permission_request=0x7f110267;
    public static final int notify_permission_request_assure=0x7f110268;
    public static final int notify_permission_request_deny=0x7f110269;
    public static final int notify_permission_request_deny_desc=0x7f11026a;
    public static final int ok=0x7f11026b;
    public static final int on_recording=0x7f11026c;
    public static final int online_audio=0x7f11026e;
    public static final int only_purchase_download=0x7f11026f;
    public static final int only_purchase_playing=0x7f110270;
    public static final int only_vip_download=0x7f110271;
    public static final int open_membership=0x7f110273;
    /**
     * Blank final, declared without a value, so Java requires exactly one assignment in a static
     * initializer; the block at the end of the class supplies it. Until that block has run, the
     * field reads as 0, which Android treats as no resource. An ordinary read from another class
     * first initializes R$string, so it sees the assigned id.
     */
    public static final int ort_function_library_text;
    /**
     * Like ort_function_library_text, this is a blank final set in the static block, so it is not
     * a constant expression. Javac does not copy its value into callers. Each read fetches the
     * field at run time, and the first read from outside initializes the class.
     */
    public static final int ort_week_plan_level;
    /**
     * out_of_stock, at 0x7f110277, follows the two ids set in the static block, 0x7f110275 and
     * 0x7f110276, which in turn follow open_membership at 0x7f110273. The blank finals therefore
     * keep the ascending order of the list even though their values are written elsewhere.
     */
    public static final int out_of_stock=0x7f110277;
    public static final int paid_album=0x7f110278;
    public static final int password_toggle_content_description=0x7f11027d;
    public static final int path_password_eye=0x7f11027e;
    public static final int path_password_eye_mask_strike_through=0x7f11027f;
    public static final int path_password_eye_mask_visible=0x7f110280;
    public static final int path_password_strike_through=0x7f110281;
    public static final int pep_book_choose=0x7f110282;
    public static final int pep_buy=0x7f110283;
    public static final int pep_duration_days=0x7f110284;
    public static final int pep_education=0x7f110285;
    public static final int pep_group=0x7f110286;
    public static final int pep_many_people_use=0x7f110287;
    public static final int percentage=0x7f110288;
    /**
     * The five permission_deny_perm_ fields run from 0x7f11028a to 0x7f11028e without a break.
     * photo_from_album and photo_from_camera continue directly at 0x7f11028f and 0x7f110290.
     */
    public static final int permission_deny_perm_camera=0x7f11028a;
    public static final int permission_deny_perm_camera_storage=0x7f11028b;
    public static final int permission_deny_perm_read_sdcard=0x7f11028c;
    public static final int permission_deny_perm_record=0x7f11028d;
    public static final int permission_deny_perm_record_phone=0x7f11028e;
    public static final int photo_from_album=0x7f11028f;
    public static final int photo_from_camera=0x7f110290;
    public static final int pic_pwd_hint=0x7f110296;
    public static final int pic_pwd_input=0x7f110297;
    public static final int play_all=0x7f11029a;
    public static final int play_list=0x7f11029e;
    public static final int play_rank=0x7f11029f;
    public static final int primary_rank=0x7f1102a0;
    /**
     * punch_card_activity through punch_card_get_award are five consecutive ids, 0x7f1102a5 to
     * 0x7f1102a9. punch_card_activity_14 sorts after punch_card_activity because the shorter name
     * is its prefix.
     */
    public static final int punch_card_activity=0x7f1102a5;
    public static final int punch_card_activity_14=0x7f1102a6;
    public static final int punch_card_activity_share=0x7f1102a7;
    public static final int punch_card_day=0x7f1102a8;
    public static final int punch_card_get_award=0x7f1102a9;
    public static final int qcommon_agree_permission=0x7f1102b0;
    public static final int qcommon_permission_go_set=0x7f1102b1;
    public static final int rank=0x7f1102b2;
    public static final int rank_info=0x7f1102b3;
    public static final int rank_only_show_top_ten=0x7f1102b5;
    public static final int record_abandon=0x7f1102c0;
    public static final int record_abandon_info=0x7f1102c1;
    public static final int record_again=0x7f1102c2;
    public static final int record_bg_music_name=0x7f1102c4;
    public static final int record_error=0x7f1102c5;
    public static final int record_once_again=0x7f1102cd;
    public static final int redownload=0x7f1102cf;
    public static final int refresh=0x7f1102d0;
    public static final int refresh_done=0x7f1102d1;
    public static final int refresh_sub_scene=0x7f1102d2;
    public static final int refreshing=0x7f1102d3;
    public static final int register_protocol=0x7f1102d4;
    public static final int reload=0x7f1102d5;
    public static final int rerecord_request=0x7f1102d6;
    public static final int rerecord_request_info=0x7f1102d7;
    public static final int restart_app_confirm=0x7f1102d8;
    public static final int search=0x7f1102da;
    public static final int search_menu_title=0x7f1102db;
    public static final int search_more=0x7f1102dc;
    public static final int search_txt=0x7f1102dd;
    public static final int select_all=0x7f1102de;
    public static final int send=0x7f1102df;
    public static final int share=0x7f1102e0;
    public static final int share_app_desc=0x7f1102e1;
    public static final int share_app_title=0x7f1102e2;
    public static final int share_follow_info=0x7f1102e3;
    public static final int share_rank_des=0x7f1102e4;
    public static final int share_readings_desc=0x7f1102e5;
    public static final int sso_auth_confirm=0x7f1102e7;
    public static final int stage_right_now=0x7f1102e8;
    public static final int start=0x7f1102e9;
    public static final int start_downloading_apk=0x7f1102ea;
    public static final int start_experience=0x7f1102eb;
    public static final int start_record=0x7f1102ec;
    public static final int status_bar_notification_info_overflow=0x7f1102ed;
    public static final int subs_album_detail=0x7f1102f1;
    public static final int subscribe_track_fail=0x7f1102f2;
    public static final int subscribe_track_success=0x7f1102f3;
    /**
     * The t_ fields begin at t_album_sold_out, 0x7f1102f5, and end at t_unbind_success,
     * 0x7f110317. The next field, tab_complete_courses at 0x7f110318, comes after them because '_'
     * has a lower character code than 'a'.
     */
    public static final int t_album_sold_out=0x7f1102f5;
    public static final int t_bind_failure=0x7f1102f6;
    public static final int t_bind_success=0x7f1102f7;
    public static final int t_delete_failure=0x7f1102f8;
    public static final int t_delete_success=0x7f1102f9;
    public static final int t_error_data_source=0x7f1102fa;
    public static final int t_error_data_source_schedule_next=0x7f1102fb;
    /**
     * The four t_error_ fields are consecutive, 0x7f1102fa to 0x7f1102fd. Each _schedule_next
     * variant directly follows the name it extends.
     */
    public static final int t_error_media_out_of_sale=0x7f1102fc;
    public static final int t_error_media_out_of_sale_schedule_next=0x7f1102fd;
    public static final int t_login_account_frozen=0x7f1102fe;
    /**
     * The t_login_ fields from t_login_account_frozen to t_login_verify_phone are eleven
     * consecutive ids, 0x7f1102fe to 0x7f110308. This name keeps its capital B, and Java names are
     * case-sensitive, so a reference spelled with a lowercase b does not compile.
     */
    public static final int t_login_alreadyBind=0x7f1102ff;
    public static final int t_login_expired=0x7f110300;
    public static final int t_login_failure=0x7f110301;
    public static final int t_login_need_bind_phone=0x7f110302;
    public static final int t_login_need_captcha_verify=0x7f110303;
    public static final int t_login_need_reset_pwd=0x7f110304;
    public static final int t_login_pic_captcha_verify_failure=0x7f110305;
    public static final int t_login_pwd_no_set=0x7f110306;
    public static final int t_login_success=0x7f110307;
    public static final int t_login_verify_phone=0x7f110308;
    public static final int t_modify_failure=0x7f110309;
    public static final int t_modify_success=0x7f11030b;
    public static final int t_network_abnormally=0x7f11030c;
    public static final int t_no_tryout_tracks=0x7f11030d;
    public static final int t_password_is_not_same=0x7f110310;
    public static final int t_patch_file_not_exist=0x7f110311;
    public static final int t_patch_version_error=0x7f110312;
    public static final int t_send_verify_code_failure=0x7f110313;
    public static final int t_send_verify_code_success=0x7f110314;
    public static final int t_unbind_failure=0x7f110316;
    public static final int t_unbind_success=0x7f110317;
    /**
     * The three tab_ fields are consecutive, 0x7f110318 to 0x7f11031a, and each one is a
     * compile-time constant like the rest of the list.
     */
    public static final int tab_complete_courses=0x7f110318;
    public static final int tab_recommend=0x7f110319;
    public static final int tab_undone_courses=0x7f11031a;
    public static final int think_seriously=0x7f110320;
    public static final int timing=0x7f110321;
    public static final int tips_add_more_child=0x7f110332;
    public static final int tips_album_not_on_shelf=0x7f110333;
    public static final int tips_bind_to_login_with_third_party=0x7f110335;
    public static final int tips_clear_caches=0x7f110337;
    public static final int tips_common_error=0x7f110338;
    public static final int tips_create_child=0x7f110339;
    public static final int tips_daily_click_failure=0x7f11033a;
    public static final int tips_daily_click_load_failure=0x7f11033b;
    public static final int tips_daily_click_loading=0x7f11033c;
    public static final int tips_data_loading=0x7f11033d;
    public static final int tips_data_usage_warning=0x7f11033e;
    public static final int tips_delete_child=0x7f11033f;
    /**
     * tips_dl_auto, tips_dl_high and tips_dl_standard, 0x7f110341 to 0x7f110343, mirror the
     * lbl_dl_ run, and each lies 0x1c3 above its lbl_dl_ counterpart.
     */
    public static final int tips_dl_auto=0x7f110341;
    public static final int tips_dl_high=0x7f110342;
    public static final int tips_dl_standard=0x7f110343;
    public static final int tips_download_quality=0x7f110344;
    public static final int tips_enter_child_name=0x7f110345;
    public static final int tips_in_audio_mode=0x7f110348;
    public static final int tips_in_free_flow=0x7f110349;
    public static final int tips_loading_error=0x7f11034b;
    public static final int tips_login=0x7f11034c;
    public static final int tips_logout=0x7f11034e;
    public static final int tips_media_not_on_shelf=0x7f110350;
    public static final int tips_mobile_data_auth=0x7f110351;
    public static final int tips_mobile_download_auth=0x7f110352;
    public static final int tips_network_abnormally=0x7f110353;
    public static final int tips_network_slow=0x7f110354;
    public static final int tips_no_automated_keyword=0x7f110355;
    public static final int tips_no_complete_course=0x7f110356;
    public static final int tips_no_download_album=0x7f110357;
    public static final int tips_no_downloading=0x7f110358;
    public static final int tips_no_downloading_tracks=0x7f110359;
    public static final int tips_no_more_courses=0x7f11035a;
    public static final int tips_no_ongoing_course=0x7f11035c;
    public static final int tips_no_paid_album=0x7f11035d;
    public static final int tips_no_play=0x7f11035e;
    public static final int tips_no_search_result=0x7f11035f;
    public static final int tips_no_space_available=0x7f110360;
    public static final int tips_no_subs_tracks=0x7f110361;
    public static final int tips_no_subscription=0x7f110362;
    public static final int tips_no_uploaded_tracks=0x7f110363;
    public static final int tips_pay_for_album=0x7f110364;
    public static final int tips_payment_failure=0x7f110365;
    public static final int tips_payment_loading_error=0x7f110366;
    public static final int tips_payment_success=0x7f110367;
    public static final int tips_playing_error=0x7f110368;
    public static final int tips_playing_error_network=0x7f110369;
    public static final int tips_post_answer_error=0x7f11036a;
    public static final int tips_punch_success=0x7f11036d;
    public static final int tips_quit_quiz=0x7f11036e;
    public static final int tips_quiz_not_support=0x7f11036f;
    public static final int tips_recharge_instructions=0x7f110370;
    public static final int tips_recharge_xi_point_failure=0x7f110371;
    public static final int tips_recharge_xi_point_success=0x7f110372;
    public static final int tips_restart_app=0x7f11037b;
    public static final int tips_sso_auth=0x7f11037e;
    public static final int tips_tryout_complete=0x7f11037f;
    public static final int title_album_payment=0x7f110381;
    public static final int title_child_info=0x7f110383;
    public static final int title_customer_care=0x7f110388;
    public static final int title_download_quality=0x7f11038a;
    public static final int title_enter_child_name=0x7f11038b;
    public static final int title_find_password=0x7f11038c;
    public static final int title_hotfix_test=0x7f11038d;
    public static final int title_input_child_info=0x7f11038e;
    public static final int title_learn=0x7f11038f;
    public static final int title_listen=0x7f110390;
    public static final int title_me=0x7f110391;
    public static final int title_modify_name=0x7f110392;
    public static final int title_modify_sex=0x7f110393;
    public static final int title_payment=0x7f110395;
    public static final int title_payment_failure=0x7f110396;
    public static final int title_payment_instructions=0x7f110397;
    public static final int title_payment_success=0x7f110398;
    public static final int title_pep_payment_instructions=0x7f110399;
    public static final int title_quiz=0x7f11039c;
    public static final int title_readings_column=0x7f11039d;
    public static final int title_recharge=0x7f11039e;
    public static final int title_recommend_courses=0x7f11039f;
    public static final int title_record=0x7f1103a0;
    public static final int title_settings=0x7f1103a1;
    public static final int title_test_mode=0x7f1103a2;
    public static final int title_vip_purchase=0x7f1103a4;
    public static final int trace_txt_albumId=0x7f1103a6;
    public static final int trace_txt_all=0x7f1103a7;
    public static final int trace_txt_change=0x7f1103a8;
    public static final int trace_txt_child1=0x7f1103a9;
    public static final int trace_txt_flow=0x7f1103aa;
    public static final int trace_txt_more=0x7f1103ab;
    public static final int trace_txt_play=0x7f1103ac;
    public static final int trace_txt_refresh=0x7f1103ad;
    public static final int trace_txt_see_more=0x7f1103ae;
    public static final int trace_txt_uninteresting=0x7f1103af;
    public static final int track_uploading=0x7f1103b0;
    public static final int try_pep=0x7f1103b1;
    public static final int try_re_upload=0x7f1103b2;
    public static final int tryout_complete=0x7f1103b3;
    /**
     * unsubscribe, unsubscribe_track_fail and unsubscribe_track_success hold 0x7f1103d4 to
     * 0x7f1103d6 in one run, separate from the subscribe_track_ pair at 0x7f1102f2 and 0x7f1102f3.
     */
    public static final int unsubscribe=0x7f1103d4;
    public static final int unsubscribe_track_fail=0x7f1103d5;
    public static final int unsubscribe_track_success=0x7f1103d6;
    public static final int update_new_version=0x7f1103d7;
    public static final int update_new_version_fail=0x7f1103d8;
    public static final int update_new_version_fail_info=0x7f1103d9;
    public static final int upload_fail=0x7f1103e6;
    public static final int upload_success=0x7f1103eb;
    public static final int upload_success_info=0x7f1103ec;
    public static final int user_confirm=0x7f1103ef;
    public static final int validity_day=0x7f1103f1;
    public static final int vip_only=0x7f1103f3;
    public static final int wait_to_upload=0x7f11040b;
    public static final int wrong_phone_num=0x7f11040d;
    public static final int xi_point=0x7f11040f;
    public static final int xi_point_buy=0x7f110410;
    /**
     * Largest value in the class: 0x7f110411 is 2131821585. Every id thus lies between 2131820544
     * and 2131821585, below Integer.MAX_VALUE (2147483647). Each one is therefore a positive int,
     * and comparing or sorting these values needs no unsigned handling.
     */
    public static final int xi_point_count=0x7f110411;

    static {
        // Runs once, when R$string is initialized, which happens on the first outside read of
        // either ort_ field; reading only constant fields never triggers it. Each blank final must
        // be assigned here exactly once, so removing or repeating either line is a compile error.
        ort_function_library_text = 0x7f110275;
        // 0x7f110276 is one more than the value assigned above and one less than out_of_stock's
        // 0x7f110277, so both ids fit the ascending order of the declarations.
        ort_week_plan_level = 0x7f110276;
    }

    /**
     * Private and empty, it exists only so that no instance of R$string can be created from
     * outside, leaving the class as a holder of its static ids.
     */
    private R$string() {}
}
