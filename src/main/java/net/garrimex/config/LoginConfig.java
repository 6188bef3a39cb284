/*
 * Immutable pair of a user id and a UserConfig, created through the nested Builder. The builder
 * starts from LoginDefaults.userId and a null UserConfig. Either setter or the two-argument build
 * may replace those values before build creates the config.
 */
package net.garrimex.config;

import net.garrimex.common.LoginDefaults;

public class LoginConfig {
    private final String userId;

    private final UserConfig userConfig;

    private LoginConfig(String userId, UserConfig userConfig) {
        this.userId = userId;
        this.userConfig = userConfig;
    }

    public UserConfig getUserConfig() {
        return this.userConfig;
    }

    public String getUserId() {
        return this.userId;
    }

    public static class Builder {
        private UserConfig userConfig;

        /**
         * Until setUserId is called the id is whatever LoginDefaults.userId holds.
         */
        private String userId = LoginDefaults.userId;

        /**
         * Each call creates a new LoginConfig from the builder's current fields, so one builder
         * can produce several configs.
         */
        public LoginConfig build() {
            return new LoginConfig(this.userId, this.userConfig);
        }

        public Builder setUserConfig(UserConfig userConfig) {
            this.userConfig = userConfig;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * Overwrites the builder's fields as well, so a later no-argument build reuses these
         * values.
         */
        public LoginConfig build(String userId, UserConfig userConfig) {
            this.userId = userId;
            this.userConfig = userConfig;
            return build();
        }
    }
}
