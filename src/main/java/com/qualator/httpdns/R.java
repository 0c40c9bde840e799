package com.qualator.httpdns;

public final class R {
	public static final class array {
		public static final int http_dns_white_domains = 2131492866;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 2131230806;

		public static final int activity_vertical_margin = 2131230807;

	}

	public static final class string {
		public static final int http_dns_env = 2131165239;

		public static final int http_dns_host = 2131165240;

		public static final int http_dns_server_sp_name = 2131165241;

		public static final int http_dns_sp_name = 2131165242;

		public static final int http_dns_time_sp_name = 2131165243;

		public static final int http_dns_url = 2131165244;

		public static final int http_dns_url_format = 2131165245;

	}

}
