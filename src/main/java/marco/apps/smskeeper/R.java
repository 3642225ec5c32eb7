package marco.apps.smskeeper;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int bg1=0x7f020000;
        public static final int display_btn=0x7f020001;
        public static final int display_btn_pressed=0x7f020002;
        public static final int display_btn_unpressed=0x7f020003;
        public static final int ic_contact_picture=0x7f020004;
        public static final int ic_launcher=0x7f020005;
        public static final int save_btn=0x7f020006;
        public static final int save_btn_pressed=0x7f020007;
        public static final int save_btn_unpressed=0x7f020008;
        public static final int selector1=0x7f020009;
        public static final int selector2=0x7f02000a;
    }
    public static final class id {
        public static final int contact=0x7f060001;
        public static final int display_button=0x7f060003;
        public static final int img=0x7f060000;
        public static final int label=0x7f060005;
        public static final int save_button=0x7f060002;
        public static final int sms=0x7f060004;
    }
    public static final class layout {
        public static final int activity_sms_reader=0x7f030000;
        public static final int sms_list_layout=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int title=0x7f040001;
    }
    public static final class style {
        public static final int AppTheme=0x7f050000;
    }
}
