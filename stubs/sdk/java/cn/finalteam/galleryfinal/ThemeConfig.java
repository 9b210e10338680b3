// Stand-in for GalleryFinal (cn.finalteam.galleryfinal): the picker theme; unused, as there is no picker screen here.
package cn.finalteam.galleryfinal;

public class ThemeConfig {

	public static class Builder {

		public Builder setTitleBarBgColor(int color) {
			return this;
		}

		public ThemeConfig build() {
			return new ThemeConfig();
		}
	}
}
