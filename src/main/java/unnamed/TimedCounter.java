/*
 * Snapshot record holding one int count and a timestamp. createAt copies the count into a new
 * record, and createDefault stamps that new record with the current snapshot's id. copyFrom takes
 * the count from another record, which must be a TimedCounter.
 */
package unnamed;

public final class TimedCounter extends TimedRecord {
    public int count;

    public TimedCounter(int count,
                        long timeStamp
    ) {
        super(timeStamp);
        this.count = count;
    }

    @Override
    public final TimedRecord createAt(long timestamp) {
        return new TimedCounter(this.count, timestamp);
    }

    @Override
    public final TimedRecord createDefault() {
        return this.createAt(Snapshots.current().getId());
    }

    @Override
    public final void copyFrom(
            TimedRecord other
    ) {
        this.count = ((TimedCounter)other).count;
    }
}
