package ru.mibevex.ft.domain.service;

/** Расчёты панели смены класса: роль героя, свойство стихии и доступность отправки. */
public final class ClassChangePlan {
        public static final int NONE = -1;
        public static final int JOB_COUNT = 4;
        public static final int HERO_ROLE_COUNT = 8;
        /**
         * Indexed by job, in the same order as ELEMENT_FALLBACK.
         */
        private static final int[] ELEMENT_PROPERTY = {26, 28, 29, 27};
        private static final String[] ELEMENT_FALLBACK = {
                "Стихия огня", "Стихия воды", "Стихия земли", "Стихия ветра"};

        private ClassChangePlan() {}

        /** 8 ролей героя: два пола на каждый класс. */
        public static int heroRole(int job, int heroMageId) {
                if (job < 0 || job >= JOB_COUNT) return NONE;
                // A heroMageId outside 0..7 is treated as sex 1.
                int sex = heroMageId >= 0 && heroMageId < HERO_ROLE_COUNT ? SelectActorPlan.sex(heroMageId) : 1;
                // Each job has two roles: sex 1 gives the even one, any other sex the odd one. Job
                // 2 gives 4 or 5.
                return job * 2 + (sex == 1 ? 0 : 1);
        }

        /** Свойство стихии класса; NONE для неверного класса. */
        public static int elementProperty(int job) {
                if (job < 0 || job >= JOB_COUNT) return NONE;
                return ELEMENT_PROPERTY[job];
        }

        /** Запасное имя стихии класса; пустая строка для неверного класса. */
        public static String elementFallback(int job) {
                return job < 0 || job >= JOB_COUNT ? "" : ELEMENT_FALLBACK[job];
        }

        /** Можно отправить только валидный класс, который отличается от текущего. */
        public static boolean selectable(int job, int currentRole) {
                // currentRole is compared with job directly.
                return job >= 0 && job < JOB_COUNT && job != currentRole;
        }

        /** Блокирует повторное нажатие во время ожидания ответа сервера. */
        public static boolean canSend(int job, int currentRole, boolean awaitingAccepted) {
                // While a reply is awaited, this returns false even for a valid new job.
                return !awaitingAccepted && selectable(job, currentRole);
        }
}
