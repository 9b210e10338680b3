// Stand-in for GalleryFinal (cn.finalteam.galleryfinal): the configuration GalleryFinal.init takes; nothing in it is
// used, as there is no picker screen here.
package cn.finalteam.galleryfinal;

import android.content.Context;

public class CoreConfig {

	public static class Builder {

		public Builder(Context context, ImageLoader imageLoader, ThemeConfig themeConfig) {
		}

		public Builder setDebug(boolean debug) {
			return this;
		}

		public Builder setFunctionConfig(FunctionConfig functionConfig) {
			return this;
		}

		public CoreConfig build() {
			return new CoreConfig();
		}
	}
}
