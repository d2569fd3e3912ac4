package com.mellario.threadpool;

import java.util.concurrent.LinkedBlockingQueue;

/** The first-in first-out queue of a pool's waiting tasks. */
public final class TaskQueue<E> extends LinkedBlockingQueue<E> {
}
