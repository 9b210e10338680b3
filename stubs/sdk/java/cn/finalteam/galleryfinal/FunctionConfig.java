// Stand-in for GalleryFinal (cn.finalteam.galleryfinal): picker options. Only the multi-select size has an effect,
// as there is no picker screen, camera or editor here.
package cn.finalteam.galleryfinal;

public class FunctionConfig {

	final int mutiSelectMaxSize;

	private FunctionConfig(int mutiSelectMaxSize) {
		this.mutiSelectMaxSize = mutiSelectMaxSize;
	}

	public static class Builder {

		private int mutiSelectMaxSize;

		public Builder setMutiSelectMaxSize(int maxSize) {
			mutiSelectMaxSize = maxSize;
			return this;
		}

		public Builder setEnableCamera(boolean enable) {
			return this;
		}

		public Builder setEnableEdit(boolean enable) {
			return this;
		}

		public Builder setEnableCrop(boolean enable) {
			return this;
		}

		public Builder setEnableRotate(boolean enable) {
			return this;
		}

		public Builder setCropSquare(boolean square) {
			return this;
		}

		public Builder setEnablePreview(boolean enable) {
			return this;
		}

		public FunctionConfig build() {
			return new FunctionConfig(mutiSelectMaxSize);
		}
	}
}
