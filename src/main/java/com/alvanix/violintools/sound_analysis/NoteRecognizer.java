package com.alvanix.violintools.sound_analysis;

public class NoteRecognizer {

    public static class ComparisonResult {
        public Note note;
        public double deviation;
    }

    /**
     * Finds the closest scale note and its deviation in percent. Out-of-range input, or any
     * exception, gives a null note and Double.MAX_VALUE.
     */
    public static ComparisonResult identifyNote(float frequency) {
        ComparisonResult result = new ComparisonResult();
        try {
            Scale violinScale = Scale.getScaleInstance();
            // These bounds (174.6 and 2093) lie outside the first and last table notes (196 and
            // 1976).
            if (frequency < violinScale.getLowerFrequency()
                    || frequency > violinScale.getHigherFrequency()) {
                result.note = null;
                result.deviation = Double.MAX_VALUE;
                return result;
            }

            float minDifference = Float.MAX_VALUE;
            int minIdx = 0;
            int lowerVal = 0;
            int highVal = 6;

            // Narrows the search to one of four index bands split at 6, 13 and 20. Each split note
            // belongs to both neighbouring bands, and the table must hold at least 21 notes.
            float midValue = violinScale.getNotes().get(6).getFrequency();

            // Calculating upper and lower bounds
            if (frequency >= violinScale.getLowerFrequency() && frequency <= midValue) {
                lowerVal = 0;
                highVal = 6;
            } else if (frequency > midValue && frequency <= violinScale.getNotes().get(13).getFrequency()) {
                lowerVal = 6;
                highVal = 13;
            } else if (frequency > violinScale.getNotes().get(13).getFrequency() && frequency <= violinScale.getNotes().get(20).getFrequency()) {
                lowerVal = 13;
                highVal = 20;
            } else {
                lowerVal = 20;
                highVal = ((violinScale.getNotes().size()) - 1);
            }

            // Finding the note closer to identified frequency
            for (int i = lowerVal; i <= highVal; i++) {
                // Only notes inside the chosen band are compared.
                float newDifference = Math.abs(violinScale.getNotes().get(i).getFrequency() - frequency);
                if (newDifference < minDifference) {
                    minDifference = newDifference;
                    minIdx = i;
                }
            }

            // Looking for the deviation according to the frequency distance with its neighbor, 
            //but first is necessary to determine if the note is greater or lower than the actual frequency
            result.note = violinScale.getNotes().get(minIdx);
            float differenceNeighbour;
            // Past either end note the divisor is the full distance to the scale bound, not half a
            // gap. Below index 0 it is negative: 174.6 - 196 = -21.4, so 190 Hz gives -28.04. On
            // the inner side an end note has a neighbour, like any other note.
            if (minIdx == 0 && frequency < result.note.getFrequency()) {
                differenceNeighbour = violinScale.getLowerFrequency() - result.note.getFrequency();
            } else if (minIdx == (violinScale.getNotes().size() - 1) && frequency > result.note.getFrequency()) {
                differenceNeighbour = violinScale.getHigherFrequency() - result.note.getFrequency();
            } else {
                // Above the note, the divisor is half the gap to the next note and positive: 450
                // Hz gives 100 * 10 / 13.1 = 76.34. Below the note, it is negative: 430 Hz gives
                // -80.97.
                if (frequency > result.note.getFrequency()) {
                    Note neighbourNote = violinScale.getNotes().get(minIdx + 1);
                    differenceNeighbour = neighbourNote.getFrequency() - result.note.getFrequency();
                    differenceNeighbour /= 2;
                } else {
                    Note neighbourNote = violinScale.getNotes().get(minIdx - 1);
                    differenceNeighbour = -1 * (result.note.getFrequency() - neighbourNote.getFrequency());
                    differenceNeighbour /= 2;
                }
            }
            result.deviation = (100 * minDifference) / differenceNeighbour;
            // Rounds to two decimals.
            result.deviation = Math.round(result.deviation * 100) / 100d;

        } catch (Exception e) {
            result.note = null;
            result.deviation = Double.MAX_VALUE;
        }
        return result;
    }
}
