package com.ixveria.android;

public final class R {

    public static final class array {
        public static final int list_preference_entries = 2130903040;
        public static final int list_preference_entry_values = 2130903041;
        public static final int multi_select_list_preference_default_value = 2130903042;
        public static final int pref_example_list_titles = 2130903043;
        public static final int pref_example_list_values = 2130903044;
        public static final int pref_sync_frequency_titles = 2130903045;
        public static final int pref_sync_frequency_values = 2130903046;

        private array() {
        }
    }

    public static final class color {
        public static final int colorAccent = 2131099695;
        public static final int colorPrimary = 2131099696;
        public static final int colorPrimaryDark = 2131099697;
        public static final int lightBlue = 2131099749;
        public static final int lightGreen = 2131099750;
        public static final int transparent = 2131100431;
        public static final int transparentLightGreen = 2131100432;
        public static final int transparentLightRed = 2131100433;

        private color() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165265;
        public static final int activity_vertical_margin = 2131165266;
        public static final int spacing_default = 2131165990;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int border = 2131230841;
        public static final int border_green = 2131230842;
        public static final int collapse = 2131230851;
        public static final int edit = 2131230857;
        public static final int expand = 2131230858;
        public static final int plus_green = 2131230959;
        public static final int plus_white = 2131230960;
        public static final int progress_icon_0 = 2131230962;
        public static final int progress_icon_1 = 2131230963;
        public static final int progress_icon_2 = 2131230964;
        public static final int progress_icon_3 = 2131230965;
        public static final int progress_icon_4 = 2131230966;
        public static final int progress_icon_5 = 2131230967;
        public static final int progress_icon_6 = 2131230968;
        public static final int progress_icon_7 = 2131230969;
        public static final int start = 2131230970;
        public static final int start_old = 2131230971;
        public static final int stop = 2131230972;
        public static final int stop_old = 2131230973;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_about = 2131296305;
        public static final int action_downloadupdate = 2131296316;
        public static final int action_removeAll = 2131296323;
        public static final int action_resetAll = 2131296324;
        public static final int action_settings = 2131296325;
        public static final int action_sharewebsite = 2131296326;
        public static final int action_viewchangelog = 2131296328;
        public static final int action_visitwebsite = 2131296329;
        public static final int allow_text = 2131296340;
        public static final int btnSetTimeRange = 2131296359;
        public static final int button = 2131296360;
        public static final int buttonAppendGroup = 2131296361;
        public static final int buttonDate1 = 2131296362;
        public static final int buttonDate2 = 2131296363;
        public static final int buttonEdit = 2131296364;
        public static final int buttonNext = 2131296365;
        public static final int buttonOpenExclusions = 2131296366;
        public static final int buttonPrevious = 2131296368;
        public static final int buttonStart = 2131296369;
        public static final int cancel_button = 2131296371;
        public static final int checkBox = 2131296379;
        public static final int checkbox = 2131296380;
        public static final int checkbox_layout = 2131296381;
        public static final int close_dialog = 2131296389;
        public static final int custom_toast_image = 2131296403;
        public static final int custom_toast_layout = 2131296404;
        public static final int custom_toast_message = 2131296405;
        public static final int datePicker = 2131296407;
        public static final int days = 2131296409;
        public static final int duration = 2131296434;
        public static final int editText = 2131296439;
        public static final int editText2 = 2131296440;
        public static final int editText3 = 2131296441;
        public static final int email = 2131296445;
        public static final int endTimePicker = 2131296448;
        public static final int expandableListViewApps = 2131296456;
        public static final int expandableListViewDays = 2131296457;
        public static final int expandableListViewTimes = 2131296458;
        public static final int expandableListViewWebsites = 2131296459;
        public static final int flContainer = 2131296472;
        public static final int grant_restricted_access = 2131296481;
        public static final int horizontalLayout = 2131296492;
        public static final int hours = 2131296493;
        public static final int imageView = 2131296501;
        public static final int imageViewStart = 2131296502;
        public static final int inactive_layout = 2131296503;
        public static final int launches = 2131296513;
        public static final int layout = 2131296514;
        public static final int linearLayout = 2131296521;
        public static final int linearLayout2 = 2131296522;
        public static final int linearLayout3 = 2131296523;
        public static final int listView = 2131296525;
        public static final int mainListGroups = 2131296530;
        public static final int mainListUsages = 2131296531;
        public static final int minutes = 2131296560;
        public static final int name = 2131296592;
        public static final int no_end_date = 2131296602;
        public static final int numberPicker = 2131296609;
        public static final int numberPicker1 = 2131296610;
        public static final int numberPicker2 = 2131296611;
        public static final int numberPicker3 = 2131296612;
        public static final int numberPicker4 = 2131296613;
        public static final int ok_button = 2131296615;
        public static final int pager = 2131296634;
        public static final int parent_layout = 2131296639;
        public static final int password = 2131296641;
        public static final int progressBar = 2131296654;
        public static final int quick_focus_time = 2131296657;
        public static final int radioButton = 2131296659;
        public static final int radioButton11 = 2131296660;
        public static final int radioButton2 = 2131296661;
        public static final int radioButton22 = 2131296662;
        public static final int radioButton3 = 2131296663;
        public static final int radioButton33 = 2131296664;
        public static final int radioButton4 = 2131296665;
        public static final int radioButton44 = 2131296666;
        public static final int radioButton5 = 2131296667;
        public static final int radioButton6 = 2131296668;
        public static final int radioGroup = 2131296669;
        public static final int radioGroup1 = 2131296670;
        public static final int radioGroup2 = 2131296671;
        public static final int separateLine = 2131296710;
        public static final int separateLine2 = 2131296711;
        public static final int settings_container = 2131296712;
        public static final int space = 2131296724;
        public static final int space2 = 2131296725;
        public static final int space3 = 2131296726;
        public static final int space4 = 2131296727;
        public static final int startTimePicker = 2131296742;
        public static final int step21 = 2131296748;
        public static final int tabHost = 2131296754;
        public static final int take_me_there = 2131296769;
        public static final int text = 2131296770;
        public static final int text2 = 2131296771;
        public static final int text23 = 2131296772;
        public static final int textTitle = 2131296777;
        public static final int textTitle2 = 2131296778;
        public static final int textTitle3 = 2131296779;
        public static final int textView = 2131296781;
        public static final int textView1 = 2131296782;
        public static final int textView10 = 2131296783;
        public static final int textView11 = 2131296784;
        public static final int textView2 = 2131296785;
        public static final int textView3 = 2131296786;
        public static final int textView4 = 2131296787;
        public static final int textView5 = 2131296788;
        public static final int textView6 = 2131296789;
        public static final int textView7 = 2131296790;
        public static final int textView8 = 2131296791;
        public static final int textView9 = 2131296792;
        public static final int timePicker = 2131296803;
        public static final int timePicker2 = 2131296804;
        public static final int title = 2131296805;
        public static final int toolbar = 2131296809;
        public static final int toolbarImage = 2131296810;
        public static final int toolbarText = 2131296811;
        public static final int topContainer1 = 2131296813;
        public static final int view_pager_title = 2131296835;

        private id() {
        }
    }

    public static final class layout {
        public static final int accessibility_check = 2131492892;
        public static final int activity_clocks = 2131492893;
        public static final int activity_draw_over_apps = 2131492894;
        public static final int activity_exclusions = 2131492895;
        public static final int activity_main = 2131492896;
        public static final int activity_options = 2131492897;
        public static final int activity_password = 2131492898;
        public static final int activity_summary = 2131492899;
        public static final int custom_toast = 2131492901;
        public static final int dialog_app_upgrade = 2131492917;
        public static final int dialog_emergency_stop = 2131492918;
        public static final int fragment_list = 2131492920;
        public static final int options_apps = 2131492991;
        public static final int page_end = 2131492992;
        public static final int page_groups = 2131492993;
        public static final int page_metadata = 2131492994;
        public static final int page_mode_launches = 2131492995;
        public static final int page_mode_time = 2131492996;
        public static final int page_questions = 2131492997;
        public static final int page_quick_focus_time = 2131492998;
        public static final int page_scheduling = 2131492999;
        public static final int page_start_from = 2131493000;
        public static final int page_usages = 2131493001;
        public static final int page_websites = 2131493002;
        public static final int settings_activity = 2131493022;
        public static final int simple_text = 2131493023;
        public static final int time_range_picker = 2131493025;

        private layout() {
        }
    }

    public static final class menu {
        public static final int menu_main = 2131623936;

        private menu() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131689472;
        public static final int ic_launcher_background = 2131689473;
        public static final int ic_launcher_foreground = 2131689474;
        public static final int ic_launcher_monochrome = 2131689475;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int accessibility_service_description = 2131820571;
        public static final int action_done = 2131820572;
        public static final int app_feedback_text = 2131820574;
        public static final int app_name = 2131820575;
        public static final int common_10_minutes = 2131820595;
        public static final int common_1_minute = 2131820596;
        public static final int common_5_minutes = 2131820597;
        public static final int device_admin_description = 2131820599;
        public static final int device_admin_label = 2131820600;
        public static final int end_time = 2131820604;
        public static final int pref_description_social_recommendations = 2131820726;
        public static final int pref_general_device_admin_summary = 2131820727;
        public static final int pref_general_device_admin_title = 2131820728;
        public static final int pref_general_enable_logging_summary = 2131820729;
        public static final int pref_general_enable_logging_title = 2131820730;
        public static final int pref_general_export_database = 2131820731;
        public static final int pref_general_import_database = 2131820732;
        public static final int pref_general_notifications_less_separator_title = 2131820733;
        public static final int pref_general_notifications_more_separator_title = 2131820734;
        public static final int pref_general_notifications_separator_title = 2131820735;
        public static final int pref_general_notifications_title = 2131820736;
        public static final int pref_general_protect_uninstall_summary = 2131820737;
        public static final int pref_general_protect_uninstall_title = 2131820738;
        public static final int pref_general_start_in_foreground = 2131820739;
        public static final int pref_general_start_in_foreground_summary = 2131820740;
        public static final int pref_general_start_with_system_title = 2131820741;
        public static final int pref_header_data_sync = 2131820742;
        public static final int pref_header_general = 2131820743;
        public static final int pref_header_notifications = 2131820744;
        public static final int pref_ringtone_silent = 2131820745;
        public static final int pref_title_add_friends_to_messages = 2131820746;
        public static final int pref_title_new_message_notifications = 2131820747;
        public static final int pref_title_ringtone = 2131820748;
        public static final int pref_title_social_recommendations = 2131820749;
        public static final int pref_title_sync_frequency = 2131820750;
        public static final int pref_title_system_sync_settings = 2131820751;
        public static final int pref_title_vibrate = 2131820752;
        public static final int restricted_settings = 2131820754;
        public static final int service_process = 2131820759;
        public static final int start_time = 2131820762;

        private string() {
        }
    }

    public static final class style {
        public static final int AppTheme = 2131886091;
        public static final int Theme_Transparent = 2131886757;

        private style() {
        }
    }

    public static final class xml {
        public static final int acc_service_config = 2132017152;
        public static final int device_admin = 2132017153;
        public static final int pref_data_sync = 2132017154;
        public static final int pref_general = 2132017155;
        public static final int pref_headers = 2132017156;
        public static final int pref_notification = 2132017157;
        public static final int provider_paths = 2132017158;

        private xml() {
        }
    }

    private R() {
    }
}
