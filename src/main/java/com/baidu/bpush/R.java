package com.baidu.bpush;

public final class R {
    public static final class drawable {
        public static final int bpush_gray_logo=0x7f020001;
        public static final int bpush_list_item_bg=0x7f020002;
        public static final int bpush_message_prompt=0x7f020003;
        public static final int bpush_return_btn=0x7f020004;
        public static final int bpush_top_bg=0x7f020005;
        public static final int simple_notification_icon=0x7f020028;
    }
    public static final class layout {
        public static final int bpush_download_progress=0x7f030001;
        public static final int bpush_media_list=0x7f030002;
        public static final int bpush_media_list_item=0x7f030003;
        public static final int notification_custom_builder=0x7f03000a;
    }
    public static final class id {
        public static final int bpush_download_icon=0x7f070014;
        public static final int bpush_progress_percent=0x7f070015;
        public static final int bpush_progress_title=0x7f070016;
        public static final int bpush_progress_text=0x7f070017;
        public static final int bpush_download_progress=0x7f070018;
        public static final int bpush_media_list_return_btn=0x7f070019;
        public static final int bpush_media_none_layout=0x7f07001a;
        public static final int bpush_type_listview=0x7f07001b;
        public static final int bpush_media_list_img=0x7f07001c;
        public static final int bpush_media_list_title=0x7f07001d;
        public static final int bpush_media_list_from_text=0x7f07001e;
        public static final int bpush_media_list_time_text=0x7f07001f;
        public static final int notification_icon=0x7f07003a;
        public static final int notification_title=0x7f07003b;
        public static final int notification_time=0x7f07003d;
        public static final int notification_text=0x7f07003c;
    }
}
