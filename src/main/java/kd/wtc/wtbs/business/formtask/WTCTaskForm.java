/*
 * Carries what a task form needs. This covers the task request, the sub-task dispatch requests, a
 * caption and a close callback. It also holds flags for whether the task may be stopped or sent to
 * the background, and the name of the class handling the submit click. Custom and extension
 * parameter maps sit beside the error and warning text to show. It is a Serializable bean with no
 * logic, and its @NotNull fields are only marked here, not checked.
 */
package kd.wtc.wtbs.business.formtask;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.validation.constraints.NotNull;

import kd.bos.form.CloseCallBack;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;

public class WTCTaskForm implements Serializable {
  private static final long serialVersionUID = -7923996147285559232L;

  /**
   * 自定义标识
   */
  private String type;

  /**
   * 自定义参数
   */
  private Map<String/*代码标识*/, Object/*参数*/> customParams = new NullableConcurrentHashMap<>(8);
  /**
   * 扩展参数
   */
  private Map<String,Object> extParams =  new NullableConcurrentHashMap<>(8);
  /**
   * 失败信息
   */
  private String errMsg;
  /**
   * 警告信息
   */
  private String warnMsg;
  /**
   * 展示标题
   */
  private String caption;
  /**
   * 关闭回调
   */
  @NotNull
  private CloseCallBack closeCallBack;
  /**
   * 是否可以停止任务
   */
  private boolean canStop;
  /**
   * 是否可以后台运行任务
   */
  private boolean canBackground;

  /**
   * 提交任务点击实际的处理类名称
   */
  private String clickClassName;

  /**
   * 任务请求。
   */
  @NotNull
  private WTCTaskRequest taskRequest;

  /**
   * Has no initializer, so unlike the two maps this list is null until
   * setSubTaskDispatchRequestList is called.
   */
  @NotNull
  private List<WTCTaskDispatchRequest> subTaskDispatchRequestList;

  /**
   * Defaults to 500 and has no setter in this class, so getBallTimeoutSecond returns 500 for every
   * form.
   */
  private int ballTimeoutSecond = 500;

  public List<WTCTaskDispatchRequest> getSubTaskDispatchRequestList() {
    return this.subTaskDispatchRequestList;
  }

  public void setSubTaskDispatchRequestList(
      final List<WTCTaskDispatchRequest> subTaskDispatchRequestList) {
    this.subTaskDispatchRequestList = subTaskDispatchRequestList;
  }

  public String getCaption() {
    return this.caption;
  }

  public void setCaption(final String caption) {
    this.caption = caption;
  }

  public CloseCallBack getCloseCallBack() {
    return this.closeCallBack;
  }

  public void setCloseCallBack(final CloseCallBack closeCallBack) {
    this.closeCallBack = closeCallBack;
  }

  public boolean isCanStop() {
    return this.canStop;
  }

  public void setCanStop(final boolean canStop) {
    this.canStop = canStop;
  }

  public boolean isCanBackground() {
    return this.canBackground;
  }

  public void setCanBackground(final boolean canBackground) {
    this.canBackground = canBackground;
  }

  public String getClickClassName() {
    return this.clickClassName;
  }

  public void setClickClassName(final String clickClassName) {
    this.clickClassName = clickClassName;
  }

  public WTCTaskRequest getTaskRequest() {
    return this.taskRequest;
  }

  public void setTaskRequest(final WTCTaskRequest taskRequest) {
    this.taskRequest = taskRequest;
  }

  public Map<String, Object> getCustomParams() {
    return this.customParams;
  }

  /**
   * Replaces the map reference itself, so a map obtained from an earlier getCustomParams call no
   * longer affects this form. Both maps start as a NullableConcurrentHashMap with initial capacity
   * 8, but a setter can put any Map in their place.
   */
  public void setCustomParams(final Map<String, Object> customParams) {
    this.customParams = customParams;
  }

  public String getType() {
    return this.type;
  }

  public void setType(final String type) {
    this.type = type;
  }

  public String getErrMsg() {
    return this.errMsg;
  }

  public void setErrMsg(final String errMsg) {
    this.errMsg = errMsg;
  }

  public String getWarnMsg() {
    return this.warnMsg;
  }

  public void setWarnMsg(final String warnMsg) {
    this.warnMsg = warnMsg;
  }

  public int getBallTimeoutSecond() {
    return this.ballTimeoutSecond;
  }

  public Map<String, Object> getExtParams() {
    return extParams;
  }

  /**
   * Like setCustomParams, this swaps in the given map, so passing null leaves getExtParams
   * returning null.
   */
  public void setExtParams(Map<String, Object> extParams) {
    this.extParams = extParams;
  }
}
