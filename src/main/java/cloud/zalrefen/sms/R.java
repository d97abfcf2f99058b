package cloud.zalrefen.sms;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int widget_button=0x7f020000;
        public static final int widget_messenger_app_msg=0x7f020001;
        public static final int widget_messenger_appicon=0x7f020002;
        public static final int widget_messenger_arrow_down=0x7f020003;
        public static final int widget_messenger_arrow_up=0x7f020004;
        public static final int widget_messenger_bg=0x7f020005;
        public static final int widget_messenger_bg_pressed=0x7f020006;
        public static final int widget_messenger_bg_selected=0x7f020007;
        public static final int widget_messenger_body_click=0x7f020008;
        public static final int widget_messenger_button_up=0x7f020009;
        public static final int widget_messenger_call=0x7f02000a;
        public static final int widget_messenger_configure=0x7f02000b;
        public static final int widget_messenger_contact=0x7f02000c;
        public static final int widget_messenger_email=0x7f02000d;
        public static final int widget_messenger_general=0x7f02000e;
        public static final int widget_messenger_horizontal_bright=0x7f02000f;
        public static final int widget_messenger_launch=0x7f020010;
        public static final int widget_messenger_menu_more=0x7f020011;
        public static final int widget_messenger_panel_background=0x7f020012;
        public static final int widget_messenger_refresh=0x7f020013;
        public static final int widget_messenger_sms=0x7f020014;
        public static final int widget_update_button_shape=0x7f020015;
    }
    public static final class id {
        public static final int action_image=0x7f060001;
        public static final int action_items=0x7f060002;
        public static final int arrow_app_smg=0x7f060022;
        public static final int arrow_down=0x7f060021;
        public static final int arrow_up=0x7f060020;
        public static final int first_lin_time=0x7f06000d;
        public static final int image_contact_first=0x7f060009;
        public static final int image_contact_second=0x7f060010;
        public static final int image_contact_third=0x7f060017;
        public static final int image_sms_first=0x7f06000e;
        public static final int image_sms_second=0x7f060015;
        public static final int image_sms_third=0x7f06001c;
        public static final int launcher=0x7f060008;
        public static final int lin=0x7f060000;
        public static final int lin_contentfirst=0x7f06000a;
        public static final int lin_contentsecond=0x7f060011;
        public static final int lin_contentthird=0x7f060018;
        public static final int list_action=0x7f060003;
        public static final int phone_numberfirst=0x7f06000b;
        public static final int phone_numbersecond=0x7f060012;
        public static final int phone_numberthird=0x7f060019;
        public static final int pos_arrow=0x7f06001f;
        public static final int second_lin_time=0x7f060014;
        public static final int sms_contextfirst=0x7f06000c;
        public static final int sms_contextsecond=0x7f060013;
        public static final int sms_contextthird=0x7f06001a;
        public static final int sms_receive_time_first=0x7f06000f;
        public static final int sms_receive_time_second=0x7f060016;
        public static final int sms_receive_time_third=0x7f06001d;
        public static final int sms_total=0x7f06001e;
        public static final int super_soft=0x7f060005;
        public static final int sync=0x7f060007;
        public static final int taobao=0x7f060006;
        public static final int third_lin_time=0x7f06001b;
        public static final int update_new_versions=0x7f060004;
    }
    public static final class layout {
        public static final int widget_messenger_actionitems=0x7f030000;
        public static final int widget_messenger_actions=0x7f030001;
        public static final int widget_messenger_dialoglist=0x7f030002;
        public static final int widget_messengerr_main=0x7f030003;
        public static final int widget_messrnger_showcontent=0x7f030004;
    }
    public static final class string {
        public static final int msg_yet_install_soft=0x7f050006;
        public static final int widget_messenger_app_name=0x7f050000;
        public static final int widget_messenger_callback=0x7f05000e;
        public static final int widget_messenger_delete=0x7f05000c;
        public static final int widget_messenger_delete_all=0x7f050012;
        public static final int widget_messenger_fresh=0x7f050016;
        public static final int widget_messenger_launcher=0x7f050019;
        public static final int widget_messenger_mark_as_read=0x7f05000d;
        public static final int widget_messenger_msg=0x7f050009;
        public static final int widget_messenger_msg_cancel=0x7f050004;
        public static final int widget_messenger_msg_install_soft=0x7f050001;
        public static final int widget_messenger_msg_no=0x7f050003;
        public static final int widget_messenger_msg_no_storage=0x7f050008;
        public static final int widget_messenger_msg_ok=0x7f050002;
        public static final int widget_messenger_msg_update_soft=0x7f050005;
        public static final int widget_messenger_msg_update_soft_later=0x7f050007;
        public static final int widget_messenger_new_email=0x7f050011;
        public static final int widget_messenger_new_sms=0x7f050010;
        public static final int widget_messenger_settings=0x7f05000b;
        public static final int widget_messenger_smsback=0x7f05000f;
        public static final int widget_messenger_softmarket=0x7f050015;
        public static final int widget_messenger_sync=0x7f050018;
        public static final int widget_messenger_taobao=0x7f050017;
        public static final int widget_messenger_updata_soft_is_latest=0x7f050013;
        public static final int widget_messenger_update=0x7f050014;
        public static final int widget_messenger_update_vitions=0x7f05000a;
    }
    public static final class xml {
        public static final int widget_messenger_info=0x7f040000;
    }
}
