package uk.co.senab.photoview;

public final class R {
	private R() {
	}

	public static final class layout {
		public static final int main = 0x7f0a0034;
		private layout() {}
	}

	public static final class string {
		public static final int app_name = 0x7f0c001c;
		private string() {}
	}
}
