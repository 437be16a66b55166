/*
 * Defines a base entity that carries a numeric id and a number, plus a generic builder that
 * subclasses extend to create instances. A subclass builder returns itself from self() so that
 * chained id() and number() calls keep the subclass type. build() runs check() before building(),
 * so a builder can reject its state before any entity is made.
 */
package kd.wtc.wtbs.business;

import java.io.Serializable;
import java.util.Objects;

public class Entity implements IEntity, Serializable {

    private static final long serialVersionUID = 5083848422735697117L;
    protected long id;
    protected String number;

    protected Entity() {

    }

    public Entity(long id, String number) {
        this.id = id;
        this.number = number;
    }

    /**
     * Runs the builder's check() before copying its fields, so an entity built this way gets the
     * same validation as one made through build().
     */
    protected Entity(Builder<?, ?> builder) {
        builder.check();
        this.id = builder.id;
        this.number = builder.number;
    }

    /**
     * Compares the exact runtime class, so instances of two different subclasses are never equal
     * even when their id and number match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Entity entity = (Entity) o;

        return id == entity.id
                && Objects.equals(number, entity.number);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, number);
    }

    @Override
    public long getId() {
        return this.id;
    }

    @Override
    public String getNumber() {
        return this.number;
    }

    /**
     * B is the concrete builder type, and self() returns it so that chained setter calls keep
     * their subclass methods.
     */
    public abstract static class Builder<E extends IEntity, B extends Builder<E, B>> {
        protected long id;
        protected String number;

        protected Builder() {

        }

        protected Builder(long id, String number) {
            this.id = id;
            this.number = number;
        }

        public B id(long id) {
            this.id = id;
            return self();
        }

        public B number(String number) {
            this.number = number;
            return self();
        }

        public long getId() {
            return this.id;
        }

        public String getNumber() {
            return this.number;
        }

        protected abstract B self();

        /**
         * Does nothing here; subclasses override it to validate the builder state, and it runs
         * before building() in build().
         */
        protected void check() {

        }

        public E build() {
            this.check();
            return this.building();
        }

        protected abstract E building();
    }
}
