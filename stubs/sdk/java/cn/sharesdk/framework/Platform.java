package cn.sharesdk.framework;

/**
 * Stands in for ShareSDK's Platform, the place a share went to. OnekeyShare reports the system
 * share sheet as SYSTEM with ACTION_SHARE.
 */
public class Platform {
	public static final String SYSTEM = "SystemShare";
	public static final int ACTION_SHARE = 9;

	private final String name;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
