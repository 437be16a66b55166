/*
 * Clears the business-changed flags on a data package so edits to chosen properties are not
 * treated as data changes. With isRetain false, only the listed properties lose their flag, along
 * with the matching "_id" property of a reference. With isRetain true the rule flips: every
 * property loses its flag except the listed ones and, when an ISV name is found, those whose names
 * start with it. Entry collections are walked recursively with the same set and mode. Any
 * exception is logged and swallowed, so flags already cleared before the failure stay cleared.
 */
package kd.wtc.wtbs.business.bill;

import java.util.Set;

import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.entity.ISVInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.wtc.wtbs.common.util.WTCStringUtils;

public class BillFormInteractiveService {

	private static final Log LOG = LogFactory.getLog( BillFormInteractiveService.class );

	/**
	 * setDataChangeFalse
	 *
	 * @param dy            本次操作数据包
	 * @param checkChangeProps    需要比较的属性，不需要比较就忽略数据变更
	 * @param isRetain     是否保留比较的属性，存在两种情况：1.启用比较属性解析2.忽略已存在比较属性的值对
	 */
	public static void setDataChangeFalse( DynamicObject dy, Set<String> checkChangeProps, boolean isRetain ) {
		try {
			// The ISV name is only looked up in retain mode, the only mode that uses it.
			String isvName = isRetain ? getIsvName() : "";
			DataEntityPropertyCollection properties = dy.getDynamicObjectType().getProperties();
			DataEntityState dataEntityState = dy.getDataEntityState();
			for ( IDataEntityProperty property : properties ) {
				String name = property.getName();
				if ( property instanceof DynamicCollectionProperty ) {
					if ( isRetain ) {
						if ( !checkChangeProps.contains( name ) && ( isvName.isEmpty() || !name.startsWith( isvName ) ) ) {
							dataEntityState.setBizChanged( property.getOrdinal(), false );
						}
					} else {
						if ( checkChangeProps.contains( name ) ) {
							dataEntityState.setBizChanged( property.getOrdinal(), false );
						}
					}

					DynamicObjectCollection entryColl = dy.getDynamicObjectCollection( property.getName() );
					for ( DynamicObject entryDy : entryColl ) {
						// Each entry row is processed the same way, so a name in checkChangeProps
						// matches at every nesting level.
						setDataChangeFalse( entryDy, checkChangeProps, isRetain );
					}
				} else {
					if ( isRetain ) {
						// Example: with checkChangeProps {"remark"} and ISV name "abc", "remark"
						// and "abc_x" keep their flags while "org" is cleared; with no ISV name,
						// only "remark" keeps its flag.
						if ( !checkChangeProps.contains( name ) && ( isvName.isEmpty() || !name.startsWith( isvName ) ) ) {
							dataEntityState.setBizChanged( property.getOrdinal(), false );
						}
					} else {
						if ( checkChangeProps.contains( name ) ) {
							dataEntityState.setBizChanged( property.getOrdinal(), false );
						}

						if ( property instanceof DynamicComplexProperty ) {
							// Clears the flag on the reference's "<name>_id" property as well,
							// when one exists.
							IDataEntityProperty idProperty = properties.get( name + "_id" );
							if ( idProperty != null ) {
								dataEntityState.setBizChanged( idProperty.getOrdinal(), false );
							}
						}
					}
				}
			}
		} catch ( Exception e ) {
			LOG.warn( "忽略属性变更异常", e );
		}
	}

	/**
	 * 获取ISV属性名称
	 * @return isv属性名前缀
	 */
	private static String getIsvName(){
		// Falls back to "" when there is no ISV info or its name is empty, which turns off the
		// prefix exemption.
		ISVInfo isvInfo = ISVServiceHelper.getISVInfo();
		if ( isvInfo != null && !WTCStringUtils.isEmpty( isvInfo.getName() ) ) {
			return isvInfo.getName();
		}
		return "";
	}
}
