/*
 * Holds how long a message bar stays visible, built by a builder that starts from 3000 ms.
 */
package com.bribetor.components.crouton;

/**
 * 提示条配置：显示时长(毫秒)
 */
public class Configuration {

	static final int DEFAULT_DURATION = 3000;

	/**
	 * Package-private so the bar class reads it directly when scheduling removal.
	 */
	final int duration;

	private Configuration(int duration) {
		this.duration = duration;
	}

	public static class Builder {

		private int mDuration = DEFAULT_DURATION;

		public Builder setDuration(int duration) {
			mDuration = duration;
			return this;
		}

		public Configuration build() {
			return new Configuration(mDuration);
		}
	}
}
