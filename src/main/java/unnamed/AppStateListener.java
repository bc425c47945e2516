package unnamed;

/**
 * 侦听器接口
 */
public interface AppStateListener {
	// 打开操作
	void onOpen();

	// 关闭操作
	void onClose();

	// 暂停操作
	void onPause();

	// 错误操作
	void onError(int errCode, String msg);

	// 恢复操作
	void onResume();

	// 完成操作
	void onFinish();

	// 重设操作
	void onReset();

	// 更新操作
	void onUpdate();

	// 销毁操作
	void onDestroy();
}
