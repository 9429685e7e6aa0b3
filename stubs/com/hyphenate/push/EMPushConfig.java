// Stands in for the Hyphenate (环信) chat SDK: its native library and cloud server are not available here.
package com.hyphenate.push;

import android.content.Context;

import java.util.EnumSet;
import java.util.Set;

/** Which push services the chat service may use, with their app credentials (built by Builder). */
public class EMPushConfig {

    private final Set<EMPushType> enabledPushTypes;
    private final String oppoAppKey;
    private final String oppoAppSecret;

    private EMPushConfig(Builder builder) {
        this.enabledPushTypes = EnumSet.copyOf(builder.enabled);
        this.oppoAppKey = builder.oppoAppKey;
        this.oppoAppSecret = builder.oppoAppSecret;
    }

    public static class Builder {
        private final Set<EMPushType> enabled = EnumSet.noneOf(EMPushType.class);
        private String oppoAppKey;
        private String oppoAppSecret;

        /** The Huawei app id is read from the app's manifest by the push service itself. */
        public Builder(Context context) {
        }

        public Builder enableHWPush() {
            enabled.add(EMPushType.HMSPUSH);
            return this;
        }

        public Builder enableOppoPush(String appKey, String appSecret) {
            enabled.add(EMPushType.OPPOPUSH);
            this.oppoAppKey = appKey;
            this.oppoAppSecret = appSecret;
            return this;
        }

        public EMPushConfig build() {
            return new EMPushConfig(this);
        }
    }
}
