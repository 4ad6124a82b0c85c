package com.mirero.ecloud.model;

/**
 * 会议音频参数应答: status, and in result the audio mode (auvt) and the preferred voice type.
 */
public class ConfeAuvtModel {

	private int status;
	private Auvt result;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Auvt getResult() {
		return result;
	}

	public void setResult(Auvt result) {
		this.result = result;
	}

	public static class Auvt {
		private int auvt;
		private int voiceType;

		public int getAuvt() {
			return auvt;
		}

		public void setAuvt(int auvt) {
			this.auvt = auvt;
		}

		public int getVoiceType() {
			return voiceType;
		}

		public void setVoiceType(int voiceType) {
			this.voiceType = voiceType;
		}
	}
}
