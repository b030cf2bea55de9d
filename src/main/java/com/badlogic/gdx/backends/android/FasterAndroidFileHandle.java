/*
 * Checks file existence per type: internal files by opening the asset and closing it at once,
 * classpath files by resource lookup with forward slashes and a leading slash. Every other type
 * falls back to the java.io.File check.
 */
package com.badlogic.gdx.backends.android;

import android.content.res.AssetManager;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;

public class FasterAndroidFileHandle extends AndroidFileHandle
{
	private final AssetManager assets;

	FasterAndroidFileHandle(AssetManager assets, String fileName, Files.FileType type)
	{
		super(assets, fileName, type);
		this.assets = assets;
	}

	FasterAndroidFileHandle(AssetManager assets, File file, Files.FileType type)
	{
		super(assets, file, type);
		this.assets = assets;
	}

	@Override
	public boolean exists()

	{
		switch (type)
		{
			case Internal:
				final String internalPath = file.getPath();
				try
				{
					// Any exception, not only a missing asset, makes this report false.
					assets.open(internalPath).close(); // Check if it exists.
					return true;
				}
				catch (Exception ignored)
				{
					return false;
				}

			case Classpath:
				// Look the file up as a classpath resource.
				String path = file.getPath().replace('\\', '/');
				return FileHandle.class.getResource("/" + path) != null;
		}
		return file().exists();
	}
}
