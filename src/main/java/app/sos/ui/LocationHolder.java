package app.sos.ui;

/** Ties a location update callback to the task that requested the updates. */
public final class LocationHolder {
    public final LocationUpdateTask owner;

    public LocationHolder(LocationUpdateTask owner) {
        this.owner = owner;
    }
}
