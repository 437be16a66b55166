/*
 * Mutable serializable bean that pairs an employee id with an attendance file id; both are zero
 * until their setters are called.
 */
package kd.wtc.wtbs.business.subject;

import java.io.Serializable;

/**
 * description: 用于描述处理对象的Bo
 */
public class AttPlainSubject implements Serializable {
	/**
	 * Keep this value unchanged so that previously serialized instances can still be read.
	 */
	private static final long serialVersionUID = -2411078114282711905L;
	private long employeeBoId;
	private long attFileBoid;

	public long getEmployeeBoId() {
		return employeeBoId;
	}

	public void setEmployeeBoId(long employeeBoId) {
		this.employeeBoId = employeeBoId;
	}

	public long getAttFileBoid() {
		return attFileBoid;
	}

	public void setAttFileBoid(long attFileBoid) {
		this.attFileBoid = attFileBoid;
	}
}
