package com.zenrevo.ServiceSuite;

public final class R {

    private R() {
    }

    public static final class color {
        public static int cdv_splashscreen_background = 0x7f060029;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_action_next_item = 0x7f08006f;
        public static int ic_action_previous_item = 0x7f080070;
        public static int ic_action_remove = 0x7f080071;
        public static int ic_cdv_splashscreen = 0x7f080072;
        public static int ic_launcher_background = 0x7f080073;
        public static int ic_splash_logo = 0x7f080074;
        public static int notification_icon = 0x7f08007f;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_foreground = 0x7f0e0001;
        public static int ic_launcher_round = 0x7f0e0002;

        private mipmap() {
        }
    }

    public static final class string {
        public static int activity_name = 0x7f10001b;
        public static int app_name = 0x7f10001d;
        public static int app_picker_name = 0x7f10001e;
        public static int bookmark_picker_name = 0x7f100022;
        public static int button_add_calendar = 0x7f100023;
        public static int button_add_contact = 0x7f100024;
        public static int button_back = 0x7f100025;
        public static int button_book_search = 0x7f100026;
        public static int button_cancel = 0x7f100027;
        public static int button_custom_product_search = 0x7f100028;
        public static int button_dial = 0x7f100029;
        public static int button_done = 0x7f10002a;
        public static int button_email = 0x7f10002b;
        public static int button_get_directions = 0x7f10002c;
        public static int button_google_shopper = 0x7f10002d;
        public static int button_mms = 0x7f10002e;
        public static int button_ok = 0x7f10002f;
        public static int button_open_browser = 0x7f100030;
        public static int button_product_search = 0x7f100031;
        public static int button_search_book_contents = 0x7f100032;
        public static int button_share_app = 0x7f100033;
        public static int button_share_bookmark = 0x7f100034;
        public static int button_share_by_email = 0x7f100035;
        public static int button_share_by_sms = 0x7f100036;
        public static int button_share_clipboard = 0x7f100037;
        public static int button_share_contact = 0x7f100038;
        public static int button_show_map = 0x7f100039;
        public static int button_sms = 0x7f10003a;
        public static int button_web_search = 0x7f10003b;
        public static int button_wifi = 0x7f10003c;
        public static int contents_contact = 0x7f100050;
        public static int contents_email = 0x7f100051;
        public static int contents_location = 0x7f100052;
        public static int contents_phone = 0x7f100053;
        public static int contents_sms = 0x7f100054;
        public static int contents_text = 0x7f100055;
        public static int default_web_client_id = 0x7f100056;
        public static int gcm_defaultSenderId = 0x7f100059;
        public static int google_api_key = 0x7f10005a;
        public static int google_app_id = 0x7f10005b;
        public static int google_crash_reporting_api_key = 0x7f10005c;
        public static int google_storage_bucket = 0x7f10005d;
        public static int history_clear_one_history_text = 0x7f10005e;
        public static int history_clear_text = 0x7f10005f;
        public static int history_email_title = 0x7f100060;
        public static int history_empty = 0x7f100061;
        public static int history_empty_detail = 0x7f100062;
        public static int history_send = 0x7f100063;
        public static int history_title = 0x7f100064;
        public static int launcher_name = 0x7f10006b;
        public static int logDir = 0x7f10006c;
        public static int menu_encode_mecard = 0x7f10006d;
        public static int menu_encode_vcard = 0x7f10006e;
        public static int menu_help = 0x7f10006f;
        public static int menu_history = 0x7f100070;
        public static int menu_share = 0x7f100072;
        public static int msg_bulk_mode_scanned = 0x7f100074;
        public static int msg_camera_framework_bug = 0x7f100075;
        public static int msg_default_format = 0x7f100076;
        public static int msg_default_meta = 0x7f100077;
        public static int msg_default_mms_subject = 0x7f100078;
        public static int msg_default_status = 0x7f100079;
        public static int msg_default_time = 0x7f10007a;
        public static int msg_default_type = 0x7f10007b;
        public static int msg_encode_contents_failed = 0x7f10007c;
        public static int msg_google_books = 0x7f10007e;
        public static int msg_google_product = 0x7f10007f;
        public static int msg_google_shopper_missing = 0x7f100080;
        public static int msg_install_google_shopper = 0x7f100081;
        public static int msg_intent_failed = 0x7f100082;
        public static int msg_redirect = 0x7f100084;
        public static int msg_sbc_book_not_searchable = 0x7f100085;
        public static int msg_sbc_failed = 0x7f100086;
        public static int msg_sbc_no_page_returned = 0x7f100087;
        public static int msg_sbc_page = 0x7f100088;
        public static int msg_sbc_results = 0x7f100089;
        public static int msg_sbc_searching_book = 0x7f10008a;
        public static int msg_sbc_snippet_unavailable = 0x7f10008b;
        public static int msg_sbc_unknown_page = 0x7f10008c;
        public static int msg_share_explanation = 0x7f10008d;
        public static int msg_share_subject_line = 0x7f10008e;
        public static int msg_share_text = 0x7f10008f;
        public static int msg_sure = 0x7f100090;
        public static int msg_unmount_usb = 0x7f100091;
        public static int preferences_actions_title = 0x7f100093;
        public static int preferences_auto_focus_title = 0x7f100094;
        public static int preferences_bulk_mode_summary = 0x7f100096;
        public static int preferences_bulk_mode_title = 0x7f100097;
        public static int preferences_copy_to_clipboard_title = 0x7f100098;
        public static int preferences_custom_product_search_summary = 0x7f100099;
        public static int preferences_custom_product_search_title = 0x7f10009a;
        public static int preferences_decode_1D_title = 0x7f10009d;
        public static int preferences_decode_Data_Matrix_title = 0x7f10009f;
        public static int preferences_decode_QR_title = 0x7f1000a1;
        public static int preferences_device_bug_workarounds_title = 0x7f1000a2;
        public static int preferences_disable_continuous_focus_summary = 0x7f1000a4;
        public static int preferences_disable_continuous_focus_title = 0x7f1000a5;
        public static int preferences_disable_exposure_title = 0x7f1000a6;
        public static int preferences_front_light_summary = 0x7f1000ab;
        public static int preferences_front_light_title = 0x7f1000ac;
        public static int preferences_general_title = 0x7f1000ad;
        public static int preferences_name = 0x7f1000b2;
        public static int preferences_play_beep_title = 0x7f1000b4;
        public static int preferences_remember_duplicates_summary = 0x7f1000b5;
        public static int preferences_remember_duplicates_title = 0x7f1000b6;
        public static int preferences_result_title = 0x7f1000b7;
        public static int preferences_scanning_title = 0x7f1000b8;
        public static int preferences_search_country = 0x7f1000b9;
        public static int preferences_supplemental_summary = 0x7f1000ba;
        public static int preferences_supplemental_title = 0x7f1000bb;
        public static int preferences_try_bsplus = 0x7f1000bc;
        public static int preferences_try_bsplus_summary = 0x7f1000bd;
        public static int preferences_vibrate_title = 0x7f1000be;
        public static int project_id = 0x7f1000bf;
        public static int result_address_book = 0x7f1000c0;
        public static int result_calendar = 0x7f1000c1;
        public static int result_email_address = 0x7f1000c2;
        public static int result_geo = 0x7f1000c3;
        public static int result_isbn = 0x7f1000c4;
        public static int result_product = 0x7f1000c5;
        public static int result_sms = 0x7f1000c6;
        public static int result_tel = 0x7f1000c7;
        public static int result_text = 0x7f1000c8;
        public static int result_uri = 0x7f1000c9;
        public static int result_wifi = 0x7f1000ca;
        public static int sbc_name = 0x7f1000cb;
        public static int share_name = 0x7f1000cd;
        public static int wifi_changing_network = 0x7f1000d0;
        public static int wifi_ssid_label = 0x7f1000d1;
        public static int wifi_type_label = 0x7f1000d2;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_App_SplashScreen = 0x7f110107;

        private style() {
        }
    }

    public static final class xml {
        public static int camera_provider_paths = 0x7f130001;
        public static int config = 0x7f130002;
        public static int file_paths = 0x7f130003;
        public static int network_security_config = 0x7f130004;

        private xml() {
        }
    }
}
