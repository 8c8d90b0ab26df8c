/*
 * Abstract base whose only member is setCreatetime, which Answer and AnswerReplie implement.
 */
package com.calrezo.model;

/**
 * 带创建时间的Model的基类
 */
public abstract class MyObj {
	public abstract void setCreatetime(String createtime);

}
