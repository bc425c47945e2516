/*
 * Voice prompt settings on top of LabelItem: the constructor sets layerType and status to 1 and
 * volumeLevel to 8, clears the other fields, and allocates timing.
 */
package unnamed;

public class VoiceSettings extends LabelItem
{
	public int minSpeed;
	public int maxSpeed;
	public int turnDelay;
	public String voiceName;
	public Point timing;
	public long startTime, endTime;
	public int speechRate, volumeLevel;

	public VoiceSettings()
	{
		layerType = 1; tag = null; status = (byte)1;
		minSpeed = maxSpeed = speechRate = 0;
		voiceName = null;
		timing = new Point();
		timing.x = timing.y = 0;
		volumeLevel = 8;
		startTime = endTime = 0L;
	}
}
