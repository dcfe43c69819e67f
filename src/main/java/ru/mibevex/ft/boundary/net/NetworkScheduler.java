package ru.mibevex.ft.boundary.net;

/**
 * Часы и планировщик сетевой фазы.
 */
public interface NetworkScheduler {

    /**
     * NONE reads the system clock but never schedules: repeat runs nothing and returns a no-op
     * cancel, and background is false.
     */
    NetworkScheduler NONE = new NetworkScheduler() {
        @Override
        public long nowMillis() {
            return System.currentTimeMillis();
        }

        @Override
        public boolean background() {
            return false;
        }

        @Override
        public Runnable repeat(Runnable task, int periodMillis) {
            return () -> {};
        }
    };

    long nowMillis();

    /**
     * @return {@code true}, если задачи выполняются на фоновом исполнителе, а не на рабочем потоке движка.
     */
    boolean background();

    /**
     * Вызывает задачу раз в {@code periodMillis} миллисекунд.
     *
     * @return снятие расписания.
     */
    Runnable repeat(Runnable task, int periodMillis);
}
