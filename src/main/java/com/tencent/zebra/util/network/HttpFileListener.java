package com.tencent.zebra.util.network;

import java.io.File;

/**
 * HttpFileUtil 接口
 */
public interface HttpFileListener extends HttpBaseListener {
	
	/**
	 * 保存成功
	 * @param file 保存的文件
	 */
	public void onSaveSuccess(File file);
	
	/**
	 * 保存失败
	 * @param e 失败的原因
	 */
	public void onSaveFailed(Exception e);
	
	/**
	 * 进度
	 * @param progress 百分比
	 */
	public void onProgressUpdate(int progress);
}
