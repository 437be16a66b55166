// Stand-in for the platform: a field that refers to rows of a base data entity.
package kd.bos.entity.property;

public interface IBasedataField {

    /** The number of the referred entity. */
    String getBaseEntityId();
}
