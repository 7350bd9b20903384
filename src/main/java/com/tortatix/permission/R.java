package com.tortatix.permission;

public final class R {
	private R() {
	}

	public static final class layout {
		private layout() {
		}

		public static final int activity_permission_support = 0x7f0b002b;
	}

	public static final class string {
		private string() {
		}

        public static final int perm_cancel = 0x7f0e012a;
		public static final int perm_confirm = 0x7f0e012b;
		public static final int perm_retry = 0x7f0e012c;
		public static final int perm_setting = 0x7f0e0134;
		public static final int perm_warn = 0x7f0e0135;
	}
}
