/*
 * Tracks a current position in a list of CwareVideo entries mixed with String section headers, and
 * keeps current in step with index. Navigation moves one step and skips a single header. select
 * jumps to any index, including a header, which leaves current null. open then picks a play URL
 * for current from the mode, the start value and preferences, and stores it on the video. A video
 * must therefore be selected before open is called.
 */
package com.obdera.medfy.phone.course.player.model;

import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.course.entity.CwareVideo;

import java.util.ArrayList;
import java.util.List;

public class PlaylistController {

	// Videos, with String section headers mixed in between them
	private List items;
	/**
	 * size counts headers and videos together; titleCount counts only the headers.
	 */
	public int size=0, titleCount=0;
	private int index, status = -1, mode;
	private CwareVideo current;

	public PlaylistController(int index, ArrayList items) {
		this.index = index;
		this.items = items;
		// With a null list, both counts stay 0 and current is null.
		titleCount = loadItemsCountingTitles(this.items);
		size = replaceItems(this.items);
		current = this.getVideo(this.index);
	}
	
	public List getVideos() {
		return items;
	}

	public String getCurrentTitle() {
		if ( current != null) {
			return StringUtils.format(current.getVideoId());
		}
		return "";
	}

	public String getCurrentContent() {
		if (current != null) {
			return current.getAlternateVideoUrl();
		}
		return "";
	}

	public String getCurrentSubtitle() {
		if (current != null) {
			return current.getVideoUrl();
		}
		return "";
	}

	public String getCurrentDescription() {
		if (current != null) {
			return current.getDownloadPath();
		}
		return "";
	}

	public int getCurrentDuration() {
		// This accessor and the next two need a current video and do not check for null.
		return current.getDuration();
	}

	public int getCurrentStart() {
		return current.getDownloadStatus();
	}
	
	public String getCurrentNoteId() {
		return current.getNoteId();
	}

	public CwareVideo getVideo(int i) {
		// Returns null for a negative or out-of-range index and for a header position.
		if (i > -1 & items != null) {
			if (i < this.size) {
				Object item = items.get(i);
				if (item instanceof String) {
					return null;
				} else {
					return (CwareVideo) item;
				}
			}
		}
		return null;
	}

	/**
	 * The media type of the current item: 0 video (also when unknown), 1 audio with handout.
	 */
	public int getDataType() {
		return current != null && current.getMediaType() > 0 ? current.getMediaType() : 0;
	}

	public CwareVideo getCurrent() {
		return this.current;
	}

	public int getCurrentIndex() {
		return this.index;
	}
	
	public String getCurrentName(){
		if ( current != null) {
			return current.getVideoName();
		}
		return "";
	}

	public void setProgress(int start) {
		if (current != null)
			current.setPlayType(start);
	}

	/**
	 * Steps back one. If that lands on a header, it steps back once more, or stays put and returns
	 * false when that header is first. Only a single header is skipped.
	 */
	public boolean moveToPrevious() {
		if (items != null & index > 0) {
			index = index - 1;
			Object item = items.get(index);
			if (item instanceof String) {
				// Example with [H, A, H, B]: from index 3 it moves to 2, a header, then on to 1
				// (A). From index 1 it lands on header 0, so the index is restored to 1.
				if (index == 0) {
					index = index + 1;
					return false;
				}
				index = index - 1;
			}
			current = this.getVideo(index);
			return true;
		}
		return false;
	}

	public CwareVideo getPrevious() {
		if (items != null & index > 0) {
			int i = index - 1;
			Object item = items.get(i);
			if (item instanceof String) {
				// With a header at 0 and index 1, this gives -1, which getVideo turns into null.
				i = i - 1;
			}
			return this.getVideo(i);
		}
		return null;
	}

	public CwareVideo getNext() {
		if (items != null & index + 1 < size) {
			int i = index + 1;
			Object item = items.get(i);
			if (item instanceof String) {
				i = i + 1;
			}
			return this.getVideo(i);
		}
		return null;
	}

	public boolean moveToNext() {
		if (items != null & index + 1 < size) {
			index = index + 1;
			Object item = items.get(index);
			if (item instanceof String) {
				// If the last item is a header, index becomes size and current becomes null, yet
				// true is still returned.
				index = index + 1;
			}
			current = this.getVideo(index);
			return true;
		}
		return false;
	}

	public boolean isLast() {
		return index == size - 1;
	}
	
	public boolean isFirst() {
		// Index 1 is the first video when the list starts with a header at 0.
		return index == 1;
	}

	public boolean select(int targetIndex) {
		if (targetIndex > -1 && targetIndex < size) {
			this.index = targetIndex;
			current = this.getVideo(index);
			return true;
		}
		return false;
	}

	public int replaceItems(List items) {
		// Replaces the list only when one is already held; the constructor relies on this to set
		// size.
		if (this.items != null) {
			this.items = items;
			return this.items.size();
		}
		return 0;
	}

	public int loadItemsCountingTitles(List items) {
		int result = 0;
		if (items != null) {
			this.items = items;
			for (Object item : this.items) {
				if (item instanceof String) {
					result++;
				}
			}
		}
		return result;
	}

	public void open(int startMills, int Mode) {
		this.mode = Mode;
		this.setStatus(startMills);
		String title = null;
		if (mode == 0) {
			// With start -1, a MediaCheck preference of 0 leads to chooseTitle; any other value
			// uses the download path. Any other start is stored as the play type and the video URL
			// is used. Modes other than 0, 1 and 3 leave the play URL null.
			if (startMills == -1) {
				if (MedfyPreferences.getInstance()
						.getMediaCheck() == 0) {
					title = chooseTitle();
				} else {
					title = consumeTitle();
				}
			} else {
				setProgress(startMills);
				title = this.getCurrentSubtitle();
			}
		} else if (mode == 1) {
			title = consumeTitle();
		} else if (mode == 3) {
			title = chooseTitle();
		}
		current.setPlayUrl(title);
	}

	private String consumeTitle() {
		String title;
		title = this.getCurrentDescription();
		setProgress(1);
		return title;
	}

	private String chooseTitle() {
		String title;
		// With play video type "1", the alternate URL is preferred, and the video URL is used when
		// the alternate one is empty.
		if ("1".equals(MedfyPreferences.getInstance()
				.getPlayVideoType())) {
			title = this.getCurrentContent();
			if (StringUtils.isEmpty(title)) {
				title = this.getCurrentSubtitle();
			}
		} else {
			title = this.getCurrentSubtitle();
		}
		setProgress(0);
		return title;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
