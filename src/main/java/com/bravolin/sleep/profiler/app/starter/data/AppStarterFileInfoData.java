package com.bravolin.sleep.profiler.app.starter.data;

import java.util.Date;

/**
 * Plain holder with no validation for the server's answer on the latest jar or library. Every
 * field stays null, and needsUpdate false, until its setter is called.
 */
public class AppStarterFileInfoData {

	private JarType jarType;
	private FileType fileType;
	private String version, fileId, fileName, checksum;
	private Date releaseDate;
	private boolean needsUpdate;

	public void setJarType(JarType jarType) {
		this.jarType = jarType;
	}

	public FileType getFileType() {
		return fileType;
	}

	public void setFileType(FileType fileType) {
		this.fileType = fileType;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Date getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(Date releaseDate) {
		this.releaseDate = releaseDate;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public boolean getNeedsUpdate() {
		return needsUpdate;
	}

	public void setNeedsUpdate(boolean needsUpdate) {
		this.needsUpdate = needsUpdate;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

}
