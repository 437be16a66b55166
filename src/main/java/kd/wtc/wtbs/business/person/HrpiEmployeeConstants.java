/*
 * Names the field keys of the employee entity as string constants for select lists and filters.
 * Many are marked 停用 in their comments, and the rest cover identity, numbering, version and audit
 * fields. Interface fields are implicitly public static final, so they can be concatenated into
 * query strings.
 */
package kd.wtc.wtbs.business.person;

public interface HrpiEmployeeConstants {

    /**
     * Row id key, kept separate from the BOID key further down.
     */
    String ID = "id";

    /**
     * The current employee-number key; NUMBER below is marked 停用, and OLD_EMP_NUMBER keeps the
     * previous number.
     */
    String EMP_NUMBER ="empnumber";

    //停用-员工编号
    String NUMBER ="number";

    /**
     * 过渡期 保留原员工编号
     */
    String OLD_EMP_NUMBER = "oldempnumber";
    /**
     * 是否主要信息
     */
    String IS_PRIMARY ="isprimary";

    //停用-主员工号
    String PRIMARY_EMPLOYEE ="primaryemployee";

    //停用-排序码
    String SORT ="sort";

    //停用-索引码
    String INDEX ="index";

    //停用-是否HR创建
    String IS_HR_CREATE ="ishrcreate";

    /**
     * 停用-属人
     */
    String GLOBALE_PERSON ="globalperson";

    //停用-描述
    String DESCRIPTION ="description";

    //停用-初始化数据来源
    String INIT_DATA_SOURCE ="initdatasource";

    /**
     * 停用-初始化状态
     */
    String INIT_STATUS ="initstatus";

    /**
     * 停用-初始化批次编码
     */
    String INIT_BATCH ="initbatch";

    /**
     * 停用-创建人
     */
    String CREATOR ="creator";

    /**
     * Audit keys for the modifier and the two timestamps; unlike CREATOR these carry no 停用 mark.
     */
    String MODIFIER ="modifier";

    String CREATE_TIME ="createtime";

    String MODIFY_TIME ="modifytime";

    //停用-流程结束状态
    String PRO_CREAT_STATUS ="procreatstatus";

    //停用-婚姻状况
    String MARRIAGE_STATUS ="marriagestatus";

    //停用-健康状况
    String HEALTH_STATUS ="healthstatus";

    //停用-子女数
    String CHILDREN_NUMBER ="childrennumber";

    /**
     * Name key; unlike the name variants below it carries no 停用 mark.
     */
    String NAME ="name";

    //停用-头像
    String HEAD_SCULPTURE ="headsculpture";

    //停用-英文姓名复合
    String NAMEEN ="nameen";

    //停用-名
    String EN_NAME ="enname";

    //停用-显示姓名
    String DISPLAY_NAME ="displayname";

    //抬头
    String TITLE ="title";

    //停用-母语名
    String NATIVE_LNG_NAME ="nativelngname";

    //停用-曾用名
    String FORMER_NAME ="formername";

    //停用-性别
    String GENDER ="gender";

    //停用-国籍/地区
    String NATIONALITY ="nationality";

    //停用-民族
    String FOLK ="folk";

    //停用-出生日期
    String BIRTHDAY = "birthday";

    //年龄
    String AGE = "age";

    //停用-出生日期类型
    String BIRTHDAY_TYPE ="birthdaytype";

    //停用-阴历生日
    String LUNAR_CALENDAR_BIRTHDAY ="lunarcalendarbirthday";

    //停用-儒略历
    String JULIAN_BIRTHDAY ="julianbirthday";

    //停用-属相
    String SYMBOLI_CANIMALS ="symbolicanimals";

    //停用-星座
    String CONSTELLATION ="constellation";

    //停用-简单血型
    String N_BLOOD_TYPE ="nbloodtype";

    //停用-身高
    String HEIGHT = "height";

    //停用-结婚日期
    String MARRIAGE_REGIST_DATE ="marriageregistdate";

    //停用-过世日期
    String DEATH_DATE ="deathdate";

    //人员-BOID
    String BOID ="boid";

    //是否最新版本
    String IS_CURRENT_VERSION ="iscurrentversion";

    //数据状态
    String DATA_STATUS ="datastatus";

    /**
     * Version keys used as they stand; like BOID, IS_CURRENT_VERSION and DATA_STATUS, they are not
     * marked 停用.
     */
    String SOURCE_VID ="sourcevid";

    String FIRST_BSED ="firstbsed";

    String BSED ="bsed";

    String BSLED ="bsled";

    String CHANGE_DESCRIPTION ="changedescription";

    /**
     * 过渡期 保留原历史版本的版本号
     */
    String HIS_VERSION = "hisversion";

    /**
     * Holds the same string as LABORREL_STATUS in HrpiEmpentrelConstants, so the two constants
     * produce identical field paths.
     */
    String LABORRELSTATUS = "laborrelstatus";
}
