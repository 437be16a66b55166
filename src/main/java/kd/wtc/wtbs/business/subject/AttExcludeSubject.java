/*
 * Holds one employee and attendance file pair that processing leaves out, together with the
 * reason. The reason comes either as a code with message variables or as a ready-made message. One
 * of two constructors sets the fields once, and the getters only read them.
 */
package kd.wtc.wtbs.business.subject;

import java.util.Map;

import javax.annotation.Nullable;

import kd.wtc.wtbs.common.util.WTCAssert;
import kd.wtc.wtbs.common.util.WTCMaps;

/**
 * description: 不处理考勤档案
 */
public class AttExcludeSubject {

	private final long employeeBoId;
	private final long attFileBoid;
	private String exCode;
	private Map<String, Object> exMsgVarMap;
	private String exMsg;

	/**
	 * Code form: exCode and exMsgVarMap must be non-null, and exMsg stays null.
	 */
	public AttExcludeSubject(long employeeBoId, long attFileBoid, String exCode, Map<String, Object> exMsgVarMap) {
		WTCAssert.nonNull(exCode, "exCode");
		WTCAssert.nonNull(exMsgVarMap, "exMsgVarMap");
		this.employeeBoId = employeeBoId;
		this.attFileBoid = attFileBoid;
		this.exCode = exCode;
		this.exMsgVarMap = exMsgVarMap;
	}

	/**
	 * Message form: exMsg must be non-null, while exCode and exMsgVarMap stay null, so callers
	 * check which getter returns a value.
	 */
	public AttExcludeSubject(long employeeBoId, long attFileBoid, String exMsg) {
		WTCAssert.nonNull(exMsg, "exMsg");
		this.employeeBoId = employeeBoId;
		this.attFileBoid = attFileBoid;
		this.exMsg = exMsg;
	}

	public long getEmployeeBoId() {
		return employeeBoId;
	}

	public long getAttFileBoid() {
		return attFileBoid;
	}

	public @Nullable
	String getExCode() {
		return exCode;
	}

	public @Nullable
	String getExMsg() {
		return exMsg;
	}

	/**
	 * Returns a read-only wrapper from WTCMaps, so callers cannot change the stored map; the field
	 * is null for objects built with the message constructor.
	 */
	public Map<String, Object> getExMsgVarMap() {
		return WTCMaps.unmodifiableMap(exMsgVarMap);
	}

	@Override
	public String toString() {
		return "AttExcludeSubject{" +
				"employeeBoId=" + employeeBoId +
				", attFileBoid=" + attFileBoid +
				", exCode='" + exCode + '\'' +
				", exMsgVarMap=" + exMsgVarMap +
				", exMsg='" + exMsg + '\'' +
				'}';
	}
}
