/*
 * Sets key/value parameters that a transport reads when it looks up devices.
 */
package com.quanetia.android.biometric.core.device;

import java.util.Map;

/**
 * 传输设备的参数配置接口（如 vid、pid）
 */
public interface ConfigurationInterface
{
	void addParameters(Map<String, Object> parameters);

	void addParameter(String key, Object parameters);

	void removeParameter(String key);

	void clearParameters();
}
