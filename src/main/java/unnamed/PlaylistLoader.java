/*
 * Builds an MP3 queue from the ';'-separated prompt, keeping only "w:" entries, then plays it and
 * closes it.
 */
package unnamed;

class PlaylistLoader implements Task {

	private final AudioPlayer player;
	private String playlist;

	public PlaylistLoader(AudioPlayer voicePlayer, String prompt) {
		player = voicePlayer;
		playlist = prompt;
	}

	public void execute() {
		String parts[] = StringUtil.split(playlist, ';');
		String filtered[] = new String[parts.length];
		int count = 0;
		SoundPlayer sp = SoundPlayer.getInstance();
		// For example, "w:a;x;w:b" yields /a.mp3 and /b.mp3 with count 2; unused slots stay null.
		for (int i = 0; i < parts.length; i++)
			if (parts[i].startsWith("w:")) {
				parts[i] = parts[i].substring(2);
				filtered[count] = (new StringBuffer()).append("/")
						.append(parts[i]).append(".mp3").toString();
				count++;
			}

		AudioPlayer.setQueue(player, new Mp3Queue(player, filtered, count));
		sp.play(AudioPlayer.getQueue(player));
		AudioPlayer.getQueue(player).close();
	}
}
