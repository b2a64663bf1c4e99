package me.mapit.honda.objects

/**
 * The answer of container/group/openinghours; no caller reads its fields.
 */
class ScheduleSlots
