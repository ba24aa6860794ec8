package com.dravizo.shouniuelectrombile.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * A text file under the ShouNiuYunKong folder of the first card, in the given sub folder ("" for
 * the folder itself), that print appends to.
 */
public class CreateFiles {
	private File file;

	public CreateFiles(String dir, String name) {
		file = new File(SDCardUtil.getFirstExterPath() + "/ShouNiuYunKong/" + dir, name);
	}

	public void CreateText() throws IOException {
		File parent = file.getParentFile();
		if (!parent.exists() && !parent.mkdirs()) {
			throw new IOException("无法创建目录：" + parent);
		}
		if (!file.exists()) {
			file.createNewFile();
		}
	}

	public void print(String str) throws IOException {
		Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
		try {
			writer.write(str);
		} finally {
			writer.close();
		}
	}
}
