/*
 * Makes every file factory return FasterAndroidFileHandle so its existence checks apply.
 * getFileHandle and internal first ask the superclass and return its handle unchanged when that is
 * an AndroidZipFileHandle. Only Internal handles receive the asset manager; all other types are
 * built with null assets, since their existence checks never touch it.
 */
package com.badlogic.gdx.backends.android;

import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.files.FileHandle;

public class FasterAndroidFiles extends DefaultAndroidFiles
{

	public FasterAndroidFiles(AssetManager assets, ContextWrapper context, boolean usesStandardExternalDirectory)
	{
		super(assets, context, usesStandardExternalDirectory);
	}

	@Override
	public FileHandle absolute(String path)
	{
		return new FasterAndroidFileHandle(null, path, Files.FileType.Absolute);
	}

	@Override
	public FileHandle classpath(String path)
	{
		return new FasterAndroidFileHandle(null, path, Files.FileType.Classpath);
	}

	@Override
	public FileHandle external(String path)
	{
		return new FasterAndroidFileHandle(null, path, Files.FileType.External);
	}

	@Override
	public FileHandle getFileHandle(String fileName, Files.FileType type)
	{
		// The superclass call is made only to detect the zip-handle case; any other handle it
		// builds is discarded.
		final FileHandle superHandle = super.getFileHandle(fileName, type);
		if (superHandle instanceof AndroidZipFileHandle)
			return superHandle;
		return new FasterAndroidFileHandle(type == Files.FileType.Internal ? assets : null, fileName, type);
	}

	@Override
	public FileHandle internal(String path)
	{
		final FileHandle superHandle = super.internal(path);
		if (superHandle instanceof AndroidZipFileHandle)
			return superHandle;
		return new FasterAndroidFileHandle(assets, path, Files.FileType.Internal);
	}

	@Override
	public FileHandle local(String path)
	{
		return new FasterAndroidFileHandle(null, path, Files.FileType.Local);
	}

}
