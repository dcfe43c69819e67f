/*
 * Immutable snapshot of one state reply: status and action codes, request id, token, points,
 * active model, purchase flag, message and a read-only list of cars. Each car pairs a model number
 * with levels for four slots, and car() finds the entry for a given model.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ManacatState {

    public final int status;
    public final int action;
    public final String requestId;
    public final String token;
    public final int points;
    public final int activeModel;
    public final boolean purchased;
    public final List<Car> cars;
    public final String message;

    public ManacatState(int status, int action, String requestId, String token, int points, int activeModel,
            boolean purchased, List<Car> cars, String message) {
        this.status = status;
        this.action = action;
        this.requestId = requestId;
        this.token = token;
        this.points = points;
        this.activeModel = activeModel;
        this.purchased = purchased;
        // The list is copied and then wrapped, so later changes to the caller's list do not show
        // here; a null list throws NullPointerException from the ArrayList copy.
        this.cars = Collections.unmodifiableList(new ArrayList<Car>(cars));
        this.message = message;
    }

    /** Запись модели: номер и уровни по четырём слотам. */
    public static final class Car {
        public final int model;
        private final int[] levels;

        public Car(int model, int[] levels) {
            this.model = model;
            // The array is cloned so the caller cannot change levels afterwards; a null array
            // throws NullPointerException.
            this.levels = levels.clone();
        }

        public int level(int slot) {
            // Slots outside 0..3 give 0 instead of throwing; slots inside that range assume the
            // array has at least four entries.
            return slot >= 0 && slot < 4 ? levels[slot] : 0;
        }
    }

    /**
     * Linear scan in list order: with duplicate model numbers the first match wins, and a missing
     * model returns null.
     */
    public Car car(int model) {
        for (Car car : cars) {
            if (car.model == model) {
                return car;
            }
        }
        return null;
    }
}
