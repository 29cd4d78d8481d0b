package com.google.android.gms.ads.impl;

public final class R {

	private R() {
	}

	public static final class drawable {
		public static final int offline_dialog_background = 2131231108;
		public static final int offline_dialog_default_icon_42dp = 2131231109;
		public static final int admob_close_button_black_circle_white_cross = 2131230844;
		public static final int admob_close_button_white_circle_black_cross = 2131230845;
		public static final int admob_close_button_white_cross = 2131230846;

		private drawable() {
		}
	}

	public static final class layout {
		public static final int offline_ads_dialog = 2131492989;

		private layout() {
		}
	}

	public static final class string {
		public static final int offline_dialog_image_description = 2131755280;
		public static final int offline_dialog_text = 2131755281;
		public static final int native_body = 2131755262;
		public static final int native_headline = 2131755263;
		public static final int native_media_view = 2131755264;
		public static final int notifications_permission_confirm = 2131755276;
		public static final int notifications_permission_decline = 2131755277;
		public static final int notifications_permission_title = 2131755278;
		public static final int offline_notification_title = 2131755282;
		public static final int offline_notification_title_with_advertiser = 2131755283;
		public static final int offline_opt_in_confirm = 2131755284;
		public static final int offline_opt_in_decline = 2131755285;
		public static final int offline_opt_in_message = 2131755286;
		public static final int offline_opt_in_title = 2131755287;
		public static final int s1 = 2131755377;
		public static final int s2 = 2131755378;
		public static final int s3 = 2131755379;
		public static final int s4 = 2131755380;
		public static final int s5 = 2131755381;
		public static final int s6 = 2131755382;
		public static final int s7 = 2131755383;
		public static final int watermark_label_prefix = 2131755430;

		private string() {
		}
	}

	public static final class id {
		public static final int offline_dialog_advertiser_name = 2131296633;
		public static final int offline_dialog_image = 2131296634;
		public static final int offline_dialog_text = 2131296635;

		private id() {
		}
	}
}
