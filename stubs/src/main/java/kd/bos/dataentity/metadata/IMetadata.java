// Stand-in for the platform: a piece of metadata known by its name.
package kd.bos.dataentity.metadata;

public interface IMetadata {

    String getName();
}
