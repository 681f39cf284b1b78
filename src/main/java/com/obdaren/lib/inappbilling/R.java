package com.obdaren.lib.inappbilling;

public final class R {

    public static final class drawable {
        public static final int btn_cancel_selector = 2130837596;
        public static final int btn_confirm_selector = 2130837597;
        public static final int friends_btn_green = 2130837671;
        public static final int friends_btn_yellow = 2130837672;
        public static final int panel_bg_bottom = 2130837725;
        public static final int panel_bg_green_light = 2130837726;
    }

    public static final class id {
        public static final int btn_1 = 2131361898;
        public static final int btn_2 = 2131361899;
        public static final int text = 2131361897;
    }

    public static final class layout {
        public static final int aladin_diallog = 2130903052;
    }

    public static final class string {
        public static final int aladin_permission_hint_cancel = 2131099650;
        public static final int aladin_permission_hint_get_location = 2131099657;
        public static final int aladin_permission_hint_goto_app_setting = 2131099648;
        public static final int aladin_permission_hint_ok = 2131099649;
        public static final int aladin_permission_hint_picking_img_access_ext_storage = 2131099651;
        public static final int aladin_permission_hint_read_phone_state = 2131099652;
        public static final int aladin_permission_hint_record_audio = 2131099654;
        public static final int aladin_permission_hint_share_pic = 2131099656;
        public static final int aladin_permission_reason_read_phone_state = 2131099653;
        public static final int aladin_permission_reason_record_audio = 2131099655;
    }

    public static final class style {
        public static final int dialog = 2131165184;
    }
}
