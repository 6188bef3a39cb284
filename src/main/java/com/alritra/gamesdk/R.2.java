package com.alritra.gamesdk;

public final class R {
    private R() {
    }

    public final static class anim {
        private anim() {
        }

        public static int sdk_list_anim = 2130772016;
        public static int sdk_list_layout_anim = 2130772017;
        public static int ty_anim_predefine = 2130772027;
    }

    public final static class array {
        private array() {
        }

        public static int ty_array_predefine = 2130903041;
    }

    public final static class attr {
        private attr() {
        }

        public static int ty_sdk_predefine = 2130969141;
    }

    public final static class color {
        private color() {
        }

        public static int sdk_alpha_white = 2131099948;
        public static int sdk_blue = 2131099949;
        public static int sdk_blue_alpha = 2131099950;
        public static int sdk_button_green = 2131099951;
        public static int sdk_button_green_alpha = 2131099952;
        public static int sdk_button_green_selector = 2131099953;
        public static int sdk_button_text_color = 2131099954;
        public static int sdk_content_color = 2131099955;
        public static int sdk_content_color_alpha = 2131099956;
        public static int sdk_orange_alpha = 2131099957;
        public static int sdk_orange_ty = 2131099958;
        public static int sdk_text_black = 2131099959;
        public static int sdk_text_black_alpha = 2131099960;
        public static int sdk_text_black_beta = 2131099961;
        public static int sdk_text_black_selector = 2131099962;
        public static int sdk_text_grey = 2131099963;
        public static int sdk_text_grey_alpha = 2131099964;
        public static int sdk_text_red = 2131099965;
        public static int sdk_text_red_alpha = 2131099966;
        public static int ty_black = 2131099996;
        public static int ty_black_alpha = 2131099997;
        public static int ty_color_predefine = 2131099998;
        public static int ty_real_color_predefine = 2131099999;
        public static int ty_white = 2131100000;
        public static int ty_white_selector = 2131100001;

    }

    public final static class dimen {
        private dimen() {
        }

        public static int sdk_btn_height = 2131165668;
        public static int sdk_btn_height_login = 2131165669;
        public static int sdk_card_level_item_height = 2131165670;
        public static int sdk_card_level_item_space = 2131165671;
        public static int sdk_card_pay_padding = 2131165672;
        public static int sdk_card_pay_padding_top = 2131165673;
        public static int sdk_dialog_card_level_width = 2131165674;
        public static int sdk_dialog_failed_submit_width = 2131165675;
        public static int sdk_dialog_loading_height = 2131165676;
        public static int sdk_dialog_padding_40 = 2131165677;
        public static int sdk_dialog_padding_60 = 2131165678;
        public static int sdk_dialog_pay_type_list_item_height = 2131165679;
        public static int sdk_list_divider_height = 2131165680;
        public static int sdk_local_account_item_height = 2131165681;
        public static int sdk_local_account_item_width = 2131165682;
        public static int sdk_login_content_width_land = 2131165683;
        public static int sdk_login_content_width_xlarge = 2131165684;
        public static int sdk_login_edit_width = 2131165685;
        public static int sdk_login_edit_width_login = 2131165686;
        public static int sdk_pay_dialog_green_left_width = 2131165687;
        public static int sdk_pay_dialog_green_right_width = 2131165688;
        public static int sdk_pay_dialog_height_card = 2131165689;
        public static int sdk_pay_dialog_height_normal = 2131165690;
        public static int sdk_pay_dialog_height_one_btn = 2131165691;
        public static int sdk_pay_dialog_height_success = 2131165692;
        public static int sdk_pay_dialog_min_width = 2131165693;
        public static int sdk_pay_dialog_radius = 2131165694;
        public static int sdk_pay_dialog_width_normal = 2131165695;
        public static int sdk_pay_dialog_width_success = 2131165696;
        public static int sdk_pay_failed_dialog_padding_lr = 2131165697;
        public static int sdk_pay_failed_dialog_padding_t = 2131165698;
        public static int sdk_pay_new_fail_dialog_height = 2131165699;
        public static int sdk_pay_new_fail_dialog_width = 2131165700;
        public static int sdk_pay_new_waiting_dialog_height = 2131165701;
        public static int sdk_pay_new_waiting_dialog_width = 2131165702;
        public static int sdk_pay_one_btn_dialog_height = 2131165703;
        public static int sdk_pay_one_btn_dialog_width = 2131165704;
        public static int sdk_pay_type_dialog_group_margin = 2131165705;
        public static int sdk_pay_type_dialog_group_margin_left = 2131165706;
        public static int sdk_pay_type_dialog_height_all = 2131165707;
        public static int sdk_pay_type_icon_width = 2131165708;
        public static int sdk_pre_login_container_height = 2131165709;
        public static int sdk_pre_login_onekey_btn_width = 2131165710;
        public static int sdk_text_size_12 = 2131165711;
        public static int sdk_text_size_14 = 2131165712;
        public static int sdk_text_size_15 = 2131165713;
        public static int sdk_text_size_18 = 2131165714;
        public static int sdk_text_size_21 = 2131165715;
        public static int sdk_text_size_28 = 2131165716;
        public static int ty_dimens_predefine = 2131165726;
    }

    public final static class drawable {
        private drawable() {
        }

        public static int ddz_touming = 2131231001;
        public static int sdk_button_bg = 2131231425;
        public static int sdk_button_bg_blue = 2131231426;
        public static int sdk_button_bg_blue_4 = 2131231427;
        public static int sdk_close = 2131231428;
        public static int sdk_loading_ty = 2131231429;
        public static int sdk_pre_login_bg = 2131231430;
        public static int sdk_shape_fff_9 = 2131231431;
        public static int sdk_shape_loading = 2131231432;
        public static int sdk_shape_popup = 2131231433;
        public static int sdk_shape_white = 2131231434;
        public static int ty_drawable_predefine = 2131231542;
        public static int ty_sdk_center_toast_bg = 2131231543;
        public static int ty_sdk_login_close = 2131231544;
        public static int ty_sdk_pay_helper = 2131231545;
    }

    public final static class id {
        private id() {
        }

        public static int content = 2131362174;
        public static int continue_button = 2131362176;
        public static int ivImage = 2131362340;
        public static int sdk_image_ai_help = 2131362663;
        public static int sdk_image_close = 2131362664;
        public static int submit = 2131362702;
        public static int title = 2131362735;
        public static int ty_sdk_center_toast_text = 2131362748;
        public static int warning_tips = 2131362764;
    }

    public final static class integer {
        private integer() {
        }

        public static int ty_integer_predefine = 2131427364;
    }

    public final static class layout {
        private layout() {
        }

        public static int sdk_dialog_loading = 2131558716;
        public static int sdk_dialog_one_btn = 2131558717;
        public static int sdk_dialog_warning = 2131558718;
        public static int ty_layout_predefine = 2131558723;
        public static int ty_sdk_center_toast = 2131558724;
    }

    public final static class string {
        private string() {
        }

        public static int adTrace_aid = 2131886113;
        public static int adTrace_namespace = 2131886114;
        public static int garrimex_disable_pay_entrance = 2131886126;
        public static int garrimex_pay_entrance_id = 2131886179;
        public static int app_name = 2131886238;
        public static int create_user = 2131886309;
        public static int facebook_app_id = 2131886430;
        public static int facebook_client_token = 2131886431;
        public static int fb_login_ext_permission = 2131886438;
        public static int fb_login_protocol_scheme = 2131886439;
        public static int forceExit = 2131886440;
        public static int free_phone = 2131886441;
        public static int hideLocalAccount = 2131886449;
        public static int hide_login_loading = 2131886450;
        public static int hide_pay_loading = 2131886451;
        public static int hwGuest_hide_loading = 2131886452;
        public static int login_by_password = 2131886470;
        public static int other_pay_way = 2131886591;
        public static int proj_project_id = 2131886594;
        public static int protocol_url = 2131886596;
        public static int screen_orientation = 2131886614;
        public static int sdk_back = 2131886615;
        public static int sdk_bind_acc = 2131886616;
        public static int sdk_bind_one_key = 2131886617;
        public static int sdk_bind_tip01 = 2131886618;
        public static int sdk_bind_tip02 = 2131886619;
        public static int sdk_bind_tips00 = 2131886620;
        public static int sdk_btn_text_local = 2131886621;
        public static int sdk_cancel = 2131886622;
        public static int sdk_captcha_error_msg = 2131886623;
        public static int sdk_card_input_error = 2131886624;
        public static int sdk_card_pay_tips0 = 2131886625;
        public static int sdk_change_password = 2131886626;
        public static int sdk_client_common_error = 2131886627;
        public static int sdk_code_delayed = 2131886628;
        public static int sdk_code_delaying = 2131886629;
        public static int sdk_code_disabled = 2131886630;
        public static int sdk_current_account = 2131886631;
        public static int sdk_do_login = 2131886632;
        public static int sdk_forgot_pwd = 2131886633;
        public static int sdk_get_sms_code = 2131886634;
        public static int sdk_input_error_00 = 2131886635;
        public static int sdk_input_error_01 = 2131886636;
        public static int sdk_input_error_03 = 2131886637;
        public static int sdk_input_password = 2131886638;
        public static int sdk_input_reset_pwd_hint = 2131886639;
        public static int sdk_live_detect_overtime_msg = 2131886640;
        public static int sdk_loading = 2131886641;
        public static int sdk_loading_text_default = 2131886642;
        public static int sdk_local_accounts = 2131886643;
        public static int sdk_login = 2131886644;
        public static int sdk_login_after_regist = 2131886645;
        public static int sdk_login_confirm = 2131886646;
        public static int sdk_login_loading_text = 2131886647;
        public static int sdk_login_new = 2131886648;
        public static int sdk_login_old = 2131886649;
        public static int sdk_login_tips_00 = 2131886650;
        public static int sdk_login_tips_01 = 2131886651;
        public static int sdk_login_tips_02 = 2131886652;
        public static int sdk_logout = 2131886653;
        public static int sdk_logout_tip01 = 2131886654;
        public static int sdk_name = 2131886655;
        public static int sdk_new_submit = 2131886656;
        public static int sdk_pay_dialog_another_way = 2131886657;
        public static int sdk_pay_dialog_services = 2131886658;
        public static int sdk_pay_dialog_tip_service = 2131886659;
        public static int sdk_pay_exchange_tip = 2131886660;
        public static int sdk_pay_exchange_title = 2131886661;
        public static int sdk_pay_extra_content = 2131886662;
        public static int sdk_pay_extra_exchange = 2131886663;
        public static int sdk_pay_extra_tip = 2131886664;
        public static int sdk_pay_failed_tip0 = 2131886665;
        public static int sdk_pay_failed_title = 2131886666;
        public static int sdk_pay_success_title = 2131886667;
        public static int sdk_pay_type_extra_tip = 2131886668;
        public static int sdk_pay_waiting_tip0 = 2131886669;
        public static int sdk_pay_waiting_title = 2131886670;
        public static int sdk_phone_num = 2131886671;
        public static int sdk_pre_login_confirm = 2131886672;
        public static int sdk_pre_login_protocol = 2131886673;
        public static int sdk_pre_login_version_label = 2131886674;
        public static int sdk_regist = 2131886675;
        public static int sdk_regist_and_login = 2131886676;
        public static int sdk_sms_code = 2131886677;
        public static int sdk_sms_pay_tips = 2131886678;
        public static int sdk_sms_pay_title = 2131886679;
        public static int sdk_submit = 2131886680;
        public static int sdk_switch_tip01 = 2131886681;
        public static int sdk_switch_tip02 = 2131886682;
        public static int sdk_switch_tip03 = 2131886683;
        public static int sdk_title = 2131886684;
        public static int sdk_title_bind = 2131886685;
        public static int sdk_title_login = 2131886686;
        public static int sdk_title_regist = 2131886687;
        public static int sdk_title_regist_sms_login_failed = 2131886688;
        public static int sdk_title_reset_pwd = 2131886689;
        public static int sdk_title_switch = 2131886690;
        public static int single_login = 2131886701;
        public static int third_with_single = 2131886707;
        public static int alritra_all_sdk = 2131886869;
        public static int alritra_appId = 2131886870;
        public static int alritra_appKey = 2131886871;
        public static int alritra_build_number = 2131886872;
        public static int alritra_channelName = 2131886873;
        public static int alritra_clientId = 2131886874;
        public static int alritra_cloudId = 2131886875;
        public static int alritra_enable_doh = 2131886876;
        public static int alritra_gameId = 2131886877;
        public static int alritra_gameName = 2131886878;
        public static int alritra_login_error_msg_0 = 2131886879;
        public static int alritra_login_error_msg_1 = 2131886880;
        public static int alritra_login_error_msg_2 = 2131886881;
        public static int alritra_login_error_msg_3 = 2131886882;
        public static int alritra_login_error_msg_4 = 2131886883;
        public static int alritra_login_error_msg_5 = 2131886884;
        public static int alritra_login_error_msg_6 = 2131886885;
        public static int alritra_login_error_msg_7 = 2131886886;
        public static int alritra_login_lotteries = 2131886887;
        public static int alritra_login_sdk = 2131886888;
        public static int alritra_login_tips = 2131886889;
        public static int alritra_main_channel = 2131886890;
        public static int alritra_packageName = 2131886891;
        public static int alritra_passwd_login = 2131886892;
        public static int alritra_pay_properties = 2131886893;
        public static int alritra_pay_sdk = 2131886894;
        public static int alritra_product = 2131886895;
        public static int alritra_sdk_disable_waiting_dialog = 2131886896;
        public static int alritra_subGameName = 2131886897;
        public static int alritra_sub_channel = 2131886898;
        public static int alritra_thirdLogin = 2131886899;
        public static int alritra_third_exit = 2131886900;
        public static int alritra_third_properties = 2131886901;
        public static int alritra_versionName = 2131886902;
        public static int alritra_version_number = 2131886903;
        public static int ty_appsflyer_dev_key = 2131886904;
        public static int ty_enable_gaid_4_uuid = 2131886905;
        public static int ty_forget_pwd_newpwd = 2131886906;
        public static int ty_forget_pwd_phone = 2131886907;
        public static int ty_forget_pwd_verifycode = 2131886908;
        public static int ty_google_play_enable_v4 = 2131886909;
        public static int ty_google_web_client_id = 2131886910;
        public static int ty_input_tip_password = 2131886911;
        public static int ty_input_tip_username = 2131886912;
        public static int ty_login = 2131886913;
        public static int ty_login_password = 2131886914;
        public static int ty_login_username = 2131886915;
        public static int ty_otherlogintype = 2131886916;
        public static int ty_sdk_cancel = 2131886917;
        public static int ty_sdk_confirm = 2131886918;
        public static int ty_sdk_debounce_1 = 2131886919;
        public static int ty_sdk_debounce_2 = 2131886920;
        public static int ty_sdk_debounce_3 = 2131886921;
        public static int ty_sdk_guest_login_failed = 2131886922;
        public static int ty_sdk_hint = 2131886923;
        public static int ty_sdk_json_data_exception = 2131886924;
        public static int ty_sdk_local_login_type_invalid = 2131886925;
        public static int ty_sdk_login_cancel = 2131886926;
        public static int ty_sdk_login_configuration_exception = 2131886927;
        public static int ty_sdk_login_fail_type_error = 2131886928;
        public static int ty_sdk_login_failed = 2131886929;
        public static int ty_sdk_login_failed_1 = 2131886930;
        public static int ty_sdk_login_failed_2 = 2131886931;
        public static int ty_sdk_miss_contacts = 2131886932;
        public static int ty_sdk_miss_local_data = 2131886933;
        public static int ty_sdk_miss_picture = 2131886934;
        public static int ty_sdk_miss_sim = 2131886935;
        public static int ty_sdk_net_error_0 = 2131886936;
        public static int ty_sdk_net_error_1 = 2131886937;
        public static int ty_sdk_net_error_2 = 2131886938;
        public static int ty_sdk_net_error_3 = 2131886939;
        public static int ty_sdk_no_local_data = 2131886940;
        public static int ty_sdk_not_login = 2131886941;
        public static int ty_sdk_one_key_bind_failed = 2131886942;
        public static int ty_sdk_one_key_login_failed = 2131886943;
        public static int ty_sdk_picture_compress_fail = 2131886944;
        public static int ty_sdk_sending_message = 2131886945;
        public static int ty_sdk_third_part_configuration_error = 2131886946;
        public static int ty_sdk_token_auth_failed = 2131886947;
        public static int ty_sdk_token_invalid = 2131886948;
        public static int ty_sdk_token_miss_in_local_user_data = 2131886949;
        public static int ty_sdk_unsupported_custom_avatar_method = 2131886950;
        public static int ty_sdk_v3_login_failed = 2131886951;
        public static int ty_sdk_v3_login_failed_1 = 2131886952;
        public static int ty_sdk_v3_login_failed_2 = 2131886953;
        public static int ty_sdk_v3_login_failed_3 = 2131886954;
        public static int ty_sdk_wrong_login_method = 2131886955;
        public static int ty_server_url = 2131886956;
        public static int ty_str_predefine = 2131886957;
        public static int uninstall_url = 2131886960;
        public static int version = 2131886964;
    }

    public final static class style {
        private style() {
        }

        public static int sdk_button_submit = 2131952172;
        public static int sdk_dialog_style = 2131952173;
        public static int sdk_orange_title = 2131952174;
        public static int sdk_text_button = 2131952175;
        public static int sdk_text_tip = 2131952176;
        public static int sdk_theme = 2131952177;
        public static int sdk_tip_text = 2131952178;
        public static int ty_style_predefine = 2131952193;
    }

    public final static class xml {
        private xml() {
        }

        public static int ty_file_path_ppp = 2132082695;
    }
}
