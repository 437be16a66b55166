/*
 * The person of an attendance file: employee business id, number and name, head image, nationality,
 * gender, labor relation status and type, and agreed location.
 */
package kd.wtc.wtbs.common.model.attfileauth;

import java.io.Serializable;

/**
 * A Serializable holder whose fields are all null until set; the labor relation fields and
 * agreedLocation are nested objects that also need null checks.
 */
public class AttPerson implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Business id of the person.
     */
    private Long boid;
    private String number;
    private String name;
    /**
     * The head image, kept as text.
     */
    private String headsculpture;
    /**
     * Only the nationality's name is stored, with no id.
     */
    private String nationalityName;
    /**
     * Gender is stored both as an id and, separately, as a display name; the setters do not derive
     * one from the other, so both must be filled.
     */
    private Long gender;
    private String genderName;
    /**
     * Labor relation status and type are AttFileAuthBase records, read by their boid, name and
     * number.
     */
    private AttFileAuthBase laborRelStatus;
    private AttFileAuthBase laborRelType;
    /**
     * AgreedLocation is keyed by id, not boid, unlike the records above.
     */
    private AgreedLocation agreedLocation;

    public Long getBoid() {
        return boid;
    }

    public void setBoid(Long boid) {
        this.boid = boid;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadsculpture() {
        return headsculpture;
    }

    public void setHeadsculpture(String headsculpture) {
        this.headsculpture = headsculpture;
    }

    public String getNationalityName() {
        return nationalityName;
    }

    public void setNationalityName(String nationalityName) {
        this.nationalityName = nationalityName;
    }

    public Long getGender() {
        return gender;
    }

    public void setGender(Long gender) {
        this.gender = gender;
    }

    public String getGenderName() {
        return genderName;
    }

    public void setGenderName(String genderName) {
        this.genderName = genderName;
    }

    public AttFileAuthBase getLaborRelStatus() {
        return laborRelStatus;
    }

    public void setLaborRelStatus(AttFileAuthBase laborRelStatus) {
        this.laborRelStatus = laborRelStatus;
    }

    public AttFileAuthBase getLaborRelType() {
        return laborRelType;
    }

    public void setLaborRelType(AttFileAuthBase laborRelType) {
        this.laborRelType = laborRelType;
    }

    public AgreedLocation getAgreedLocation() {
        return agreedLocation;
    }

    public void setAgreedLocation(AgreedLocation agreedLocation) {
        this.agreedLocation = agreedLocation;
    }
}
