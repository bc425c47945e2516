package unnamed;

public class VoiceSettings extends BaseLayer
{
	public int minSpeed;
	public int maxSpeed;
	public int turnDelay;
	public String voiceName;
	public MutablePoint timing;
	public long startTime, endTime;
	public int speechRate, volumeLevel;

	public VoiceSettings()
	{
		kind = 1; tag = null; enabled = (byte)1;
		minSpeed = maxSpeed = speechRate = 0;
		voiceName = null;
		timing.x = timing.y = 0;
		volumeLevel = 8;
		startTime = endTime = 0L;
	}
}
