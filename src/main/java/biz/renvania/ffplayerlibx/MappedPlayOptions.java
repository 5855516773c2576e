/*
 * Reports a target's play time converted by a TimeMapper and ignores writes to play time; the
 * other options are forwarded as in DelegatingPlayOptions.
 */
package biz.renvania.ffplayerlibx;

public class MappedPlayOptions extends DelegatingPlayOptions {

    private TimeMapper mapper;

    public MappedPlayOptions(TimeMapper mapper) {
        super();
        this.mapper = mapper;
    }

    @Override
    public synchronized long getPlayTime() {
        PlayOptions target = getTarget();
        if (target == null) {
            return super.getPlayTime();
        }
        // A target time of -1 is returned as is and never mapped. With a null mapper the result is
        // this object's own field, not the target's time. Example: a mapper subtracting 1000 turns
        // a target time of 5000 into 4000.
        if (target.getPlayTime() == -1) {
            return -1;
        }
        return mapper == null ? super.getPlayTime() : mapper.map(target.getPlayTime());
    }

    // The play time comes from the target, so setting it is ignored.
    @Override
    public synchronized PlayOptions setPlayTime(long playTime) {
        return this;
    }

    @Override
    public MappedPlayOptions clone() {
        MappedPlayOptions result = new MappedPlayOptions(mapper);
        result.setTarget(getTarget());
        return result;
    }

    public interface TimeMapper {

        long map(long time);

    }
}
