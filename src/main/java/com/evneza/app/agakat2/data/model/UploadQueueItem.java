/*
 * Tracks one photowrite in the upload queue: its no-publish and edited flags, trek targets, retry
 * count, byte progress and the time of the last failed attempt, kept as a formatted string.
 * Setters return this so calls can be chained. markUploadStarted and markUploadFailed also write
 * the state through LocalPhotowriteHandler, so set the id before calling either.
 */
package com.evneza.app.agakat2.data.model;

import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.utils.database.LocalPhotowriteHandler;
import com.evneza.app.dsglib.Log;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UploadQueueItem implements Serializable {
	private Photowrite mPhotowrite;
	private boolean notPublished;
	private boolean uploading;
	/**
	 * An empty string means no attempt is recorded; getLastUploadAttemptTime turns it into null.
	 */
	private String lastUploadAttemptTime = "";
	private boolean edited = false;
	private String mAddToTreks = null;
	private String mCreateTrek = null;
	private int retryCount = 0;
	/**
	 * One formatter shared by all items, with the pattern yyyy-MM-dd HH:mm:ss. It keeps whole
	 * seconds only, so a Date at 12:00:00.750 reads back as 12:00:00.
	 */
	private static final SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private long bytesSent = 0;
	private long totalBytes = 0;

	public UploadQueueItem setPhotowrite(Photowrite photowrite) {
		mPhotowrite = photowrite;
		return this;
	}

	public Photowrite getPhotowrite() {
		return mPhotowrite;
	}

	public UploadQueueItem setNoPublishingFlag(boolean notPublished) {
		this.notPublished = notPublished;
		return this;
	}

	public boolean getNoPublishingFlag() {
		return notPublished;
	}

	public UploadQueueItem setUploadStatus(boolean uploading) {
		this.uploading = uploading;
		return this;
	}

	/**
	 * Sets the flag, then passes only the id to LocalPhotowriteHandler.markUploading;
	 * markUploadFailed passes the whole item instead.
	 */
	public UploadQueueItem markUploadStarted() {
		setUploadStatus(true);
		LocalPhotowriteHandler.markUploading(id);
		return this;
	}

	/**
	 * Clears the uploading flag and stamps the attempt time before updateUploadState, so the
	 * handler receives both new values. Progress is reset only after that call.
	 */
	public UploadQueueItem markUploadFailed() {
		setUploadStatus(false);
		setLastUploadAttemptTime(new Date());
		LocalPhotowriteHandler.updateUploadState(this);
		setUploadProgress(0, 0);
		return this;
	}

	public boolean isUploading() {
		return uploading;
	}

	public UploadQueueItem setLastUploadAttemptTime(Date lastUploadAttemptTime) {
		this.lastUploadAttemptTime = iso8601Format.format(lastUploadAttemptTime);
		return this;
	}

	/**
	 * An empty string gives null. A string that fails to parse, for example one stored in another
	 * format through setLastUploadAttemptTimeString, is logged and replaced by the current time
	 * instead of throwing.
	 */
	public Date getLastUploadAttemptTime() {
		Date stringAsDate;
		try {
			stringAsDate = "".equals(lastUploadAttemptTime) ? null : iso8601Format.parse(lastUploadAttemptTime);
		} catch (ParseException e) {
			Log.error("AgakatApp", "Failed to parse contained date! Returning now()");
			stringAsDate = new Date();
		}
		return stringAsDate;
	}

	/**
	 * Stores the string without checking it, and null becomes empty, meaning no attempt. The
	 * format is checked only when getLastUploadAttemptTime parses it.
	 */
	public UploadQueueItem setLastUploadAttemptTimeString(String attemptTime) {
		this.lastUploadAttemptTime = attemptTime == null ? "" : attemptTime;
		return this;
	}

	public String getLastUploadAttemptTimeString() {
		return lastUploadAttemptTime;
	}

	public UploadQueueItem setId(long id) {
		this.id = id;
		return this;
	}

	public long getId() {
		return id;
	}

	/**
	 * Only -1 marks an invalid id. An item whose id was never set holds 0 and counts as valid.
	 */
	public boolean isValid() {
		return id != -1;
	}
	/**
	 * Retry functions
	 *
	 */
	public UploadQueueItem incRetryCount() {
		// There is no upper bound here; zeroRetryCount is the only way back to 0.
		retryCount++;
		return this;
	}

	public UploadQueueItem zeroRetryCount() {
		retryCount = 0;
		return this;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public UploadQueueItem setUploadProgress(long bytesSent, long totalBytes) {
		this.bytesSent = bytesSent;
		this.totalBytes = totalBytes;
		return this;
	}

	public double getUploadProgress() {
		// Gives a percentage, and 0 when totalBytes is 0 so there is no division by zero. For
		// example, 512 of 2048 bytes gives 25.0.
		return totalBytes == 0 ? 0 : ((double) bytesSent / (double) totalBytes) * 100;
	}
	/**
	 * Declared among the methods but used by setId, getId, isValid and markUploadStarted; it
	 * starts at 0.
	 */
	private long id;

	public UploadQueueItem setEdited(boolean edited) {
		this.edited = edited;
		return this;
	}

	public boolean wasEdited() {
		return edited;
	}

	public UploadQueueItem setAddToTreks(String addToTreks) {
		mAddToTreks = addToTreks;
		return this;
	}

	public String getAddToTreks() {
		return mAddToTreks;
	}

	public UploadQueueItem setCreateTrek(String createTrek) {
		mCreateTrek = createTrek;
		return this;
	}

	public String getCreateTrek() {
		return mCreateTrek;
	}
}
