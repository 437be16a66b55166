/*
 * Predefined select-field strings for assignment and job-detail queries, each one comma-separated
 * list of dotted field paths.
 */
package kd.wtc.wtbs.business.person;

public interface PersonConstants {

    String ASSIGNMENT_SELECT_FILES
            = "id,employee.id,orgtype.id,isprimary,adminorg.id,country.id,persongroup.id,startdate";

    /**
     * Fields prefixed assignment. are read through the job detail's assignment reference.
     */
    String JOB_DETAIL_SELECT_FILES
            = "id,assignment.id,assignment.number,assignment.country.id,assignment.persongroup.id,assignment.orgtype.id"
            + ",assignment.isprimary,employee.id,employee.name,employee.gender.id,employee.empnumber"
            + ",postype.id,posstatus.id,isprimary,startdate,enddate,company.id,adminorg.id,position.id,job.id"
            + ",workplace.id,contractworkplace.id,timeseq,orgrelseq,isdeleted";

}
