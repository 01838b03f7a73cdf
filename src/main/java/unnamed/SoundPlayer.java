/*
 * Plays sound resources through MIDP Players in one of two modes: with useSingle false the
 * constructor preloads Players into an array sized to trackInfo, and with useSingle true one
 * shared Player is rebuilt whenever a different track is requested. Each trackInfo row holds a
 * resourcePaths index at [0], a mimeTypes index at [1] and, at [2], a flag; 1 makes loading,
 * playing and stopping skip that track. currentIndex and currentLoops remember the last started
 * track so stop and playIfLoopable can act on it. Errors are printed and swallowed, so a failed
 * load leaves its slot null.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer {
	public boolean enabled = true;
	private String[] resourcePaths = null;
	private int[][] trackInfo = null;
	private boolean[] loopable = null;
	/**
	 * trackInfo[i][1] selects the content type from this table.
	 */
	private static final String[] mimeTypes = {"audio/midi", "audio/amr", "audio/mmf", "audio/x-wav"};
	private Player[] players = null;
	private Player singlePlayer = null;
	private boolean useSingle = false;
	public int currentIndex = -1;
	public int currentLoops = -1;
	
	public SoundPlayer(String[] resourcePaths, int[][] trackInfo, boolean[] loopable, boolean useSingle) {
		this.resourcePaths = resourcePaths;
		this.trackInfo = trackInfo;
		this.loopable = loopable;
		this.useSingle = useSingle;
		if(!this.useSingle) {
			loadAll();
		}
	}
	
	private void loadAll() {
		try {
			players = new Player[trackInfo.length];
			for(int index = 0; index < trackInfo.length; index++) {
				loadPlayer(trackInfo[index][0]);
			}
			return;
		} catch (Exception error) {
			error.printStackTrace();
			return;
		}
	}
	
	private void loadPlayer(int index) {
		InputStream resourceAsStream = null;
		try {
			if(trackInfo[index][2] == 1) {
				return;
			}
			if((resourceAsStream = getClass().getResourceAsStream(resourcePaths[trackInfo[index][0]])) == null) {
				return;
			}
			if(!useSingle) {
				players[index] = Manager.createPlayer(resourceAsStream, mimeTypes[trackInfo[index][1]]);
				players[index].realize();
				players[index].prefetch();
			} else {
				singlePlayer = Manager.createPlayer(resourceAsStream, mimeTypes[trackInfo[index][1]]);
				singlePlayer.realize();
				singlePlayer.prefetch();
			}
			resourceAsStream.close();
			// The stream is closed once the Player is prefetched, followed by a hint to the
			// garbage collector to free memory.
			System.gc();
			return;
		} catch (Exception error) {
			error.printStackTrace();
			try {
				if(resourceAsStream != null) {
					resourceAsStream.close();
				}
			} catch (Exception ignored) {
			}
			return;
		}
	}
	
	public final void play(int index, int loops) {
		try {
			if(!enabled) {
				return;
			}
			if(index == -1) {
				return;
			}
			if(trackInfo[index][2] == 1) {
				return;
			}
			if(!useSingle) {
				// A missing or closed Player is rebuilt before playing.
				if(players[index] == null || players[index].getState() == Player.CLOSED) {
					reloadPlayer(index);
				}
				// Switching tracks stops the previous one first.
				if(index != currentIndex && currentIndex != -1) {
					stopPlayer(currentIndex);
				}
				// A Player that is already playing is left alone, so repeating the same index does
				// not restart it; otherwise it is rewound to 0 and given the new loop count, where
				// -1 loops without end in MMAPI.
				if(players[index].getState() != Player.STARTED) {
					players[index].prefetch();
					if(players[index].getMediaTime() != 0L) {
						players[index].setMediaTime(0L);
					}
					players[index].setLoopCount(loops);
					players[index].start();
				}
			} else {
				// A different track replaces the shared Player through release and reload; asking
				// for the current track reuses it.
				if(singlePlayer != null && singlePlayer.getState() != Player.CLOSED) {
					if(index != currentIndex && currentIndex != -1) {
						reloadPlayer(index);
					}
				} else {
					loadPlayer(index);
				}
				if(singlePlayer.getState() != Player.STARTED) {
					singlePlayer.prefetch();
					if(singlePlayer.getMediaTime() != 0L) {
						singlePlayer.setMediaTime(0L);
					}
					singlePlayer.setLoopCount(loops);
					singlePlayer.start();
				}
			}
			// Reached only when no exception was thrown, so a failed start keeps the previous
			// track and loop count.
			currentIndex = index;
			currentLoops = loops;
			return;
		} catch (Exception error) {
			error.printStackTrace();
			return;
		}
	}
	
	public final void stop() {
		stopPlayer(currentIndex);
	}
	
	/**
	 * Rewinds after stopping so the next play starts from the beginning.
	 */
	private void stopPlayer(int index) {
		try {
			if(index == -1) {
				return;
			}
			if(trackInfo[index][2] == 1) {
				return;
			}
			if(useSingle) {
				if(singlePlayer == null) {
					return;
				}
				if(singlePlayer.getState() == Player.STARTED) {
					singlePlayer.stop();
					singlePlayer.setMediaTime(0L);
					return;
				}
				return;
			}
			if(players[index] != null) {
				if(players[index].getState() == Player.STARTED) {
					players[index].stop();
					players[index].setMediaTime(0L);
				}
				return;
			}
			return;
		} catch (Exception error) {
			error.printStackTrace();
			return;
		}
	}
	
	private void reloadPlayer(int index) {
		try {
			releasePlayer(index);
			loadPlayer(index);
			return;
		} catch (Exception error) {
			error.printStackTrace();
			return;
		}
	}
	
	/**
	 * Stops, deallocates and closes the Player, then nulls it so play rebuilds it on the next
	 * request.
	 */
	private void releasePlayer(int index) {
		try {
			stopPlayer(index);
			if(!useSingle) {
				if(players[index] != null) {
					players[index].deallocate();
					players[index].close();
					players[index] = null;
				}
				return;
			}
			if(singlePlayer == null) {
				return;
			}
			singlePlayer.deallocate();
			singlePlayer.close();
			singlePlayer = null;
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
	
	private void releaseAll() {
		if(useSingle) {
			return;
		}
		for(int index = 0; index < trackInfo.length; index++) {
			releasePlayer(index);
		}
	}
	
	/**
	 * Frees every Player; a later play reloads on demand through its null or CLOSED check.
	 */
	public final void releaseResources() {
		if(useSingle) {
			releasePlayer(0);
		} else {
			releaseAll();
		}
		System.gc();
	}
	
	public final void halt() {
		stop();
	}
	
	/**
	 * Resumes the last track with its last loop count, only if that track is marked loopable.
	 */
	public final void playIfLoopable() {
		if(currentIndex != -1 && loopable[currentIndex]) {
			play(currentIndex, currentLoops);
		}
	}
}
