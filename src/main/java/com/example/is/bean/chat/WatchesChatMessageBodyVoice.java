/*
 * Voice body for a watch chat message, holding its duration, local and remote file locations, and
 * a download status that callers move along by hand.
 */
package com.example.is.bean.chat;

/**
 * 手表聊天-语音消息体
 */
public class WatchesChatMessageBodyVoice implements WatchesChatMessageBody {

	/**
	 * 语音文件的下载状态
	 */
	public enum DownloadStatus {
		PENDING, DOWNLOADING, SUCCESS, FAILED
	}

	// 录音时长（毫秒）
	private long voiceLength;
	// 录音文件本地地址
	private String voiceLocalPath;
	// 录音网络地址
	private String voiceUrl;
	// 新建的消息体还未下载
	private DownloadStatus downloadStatus = DownloadStatus.PENDING;

	public long getVoiceLength() {
		return voiceLength;
	}

	/**
	 * Length is in milliseconds, so a 3.5 second clip is stored as 3500.
	 */
	public void setVoiceLength(long voiceLength) {
		this.voiceLength = voiceLength;
	}

	public String getVoiceLocalPath() {
		return voiceLocalPath;
	}

	public void setVoiceLocalPath(String voiceLocalPath) {
		this.voiceLocalPath = voiceLocalPath;
	}

	public String getVoiceUrl() {
		return voiceUrl;
	}

	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}

	public DownloadStatus getDownloadStatus() {
		return downloadStatus;
	}

	/**
	 * Accepts any transition, including back to PENDING or from SUCCESS to FAILED; no order among
	 * the four states is enforced.
	 */
	public void setDownloadStatus(DownloadStatus downloadStatus) {
		this.downloadStatus = downloadStatus;
	}
}
