package com.peltanex.core;

import java.io.IOException;

/**
 * Access to one USB bus, its host, root hub and devices; every lookup may throw IOException.
 */
public interface Bus {

    /**
     * Метод возвращает движок шины.
     *
     * @return Host движок шины.
     */
    Host getHost() throws IOException;

    /**
     * Метод возвращает Устройство, указывающее на корневой хаб.
     *
     * @return Device устройство, указывающее на корневой хаб.
     */
    Device getRootHub() throws IOException;

    /**
     * Метод возвращает устройство по его идентификатору.
     *
     * @param idDevice адрес устройства.
     * @return Device устройство.
     */
    Device getDevice(int idDevice) throws IOException;

    /**
     * Метод, получающий идентификатор данной шины.
     *
     * @return String идентификатор шины.
     */
    String getBusId() throws IOException;
}
