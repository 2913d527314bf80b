/*
 * Callbacks run before a request task starts and with its result.
 */
package unnamed;

/**
 * 异步任务事件接口
 *
 */
public interface TaskListener {
	void after(BaseResponse requestResult);
	void before();
}
