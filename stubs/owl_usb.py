#!/usr/bin/env python3
"""Stand-in for the OWL+USB energy monitor, a device that no machine here has.

It opens a pseudo-terminal, links it at LINK, and plays the device on it: it sends its
identification until it reads 0x5A, then a history frame for each line of HISTORY (a CSV file of
date-time, current in amps, tariff in minor units per kWh), then, every few seconds, a live frame
for each live reading AMPS:TARIFF in turn, stamped with the current UTC time. When what it sends
is no longer read, it goes back to sending its identification.

    python3 stubs/owl_usb.py LINK HISTORY.csv [AMPS:TARIFF ...] [--interval SECONDS]
"""
import argparse, csv, datetime, fcntl, os, pty, select, signal, struct, sys, termios, time, tty

IDENTIFICATION = b'\xa9IDTCMV001\x00'


def frame(kind, when, amps, tariff):
    """An 11-byte data frame: time, tariff in hundredths of the minor unit, current in 0.07 A."""
    body = bytes([kind, when.year - 2000, when.month, when.day, when.hour, when.minute])
    body += struct.pack('<HH', round(float(tariff) * 100), round(float(amps) / 0.07))
    return body + bytes([sum(body) & 0xFF])


def unread(slave):
    """How many bytes sent to the program it has not read yet."""
    return struct.unpack('i', fcntl.ioctl(slave, termios.FIONREAD, b'\0' * 4))[0]


def answered(master, seconds):
    """Whether the program sends 0x5A within the given time."""
    end = time.time() + seconds
    while time.time() < end:
        if select.select([master], [], [], end - time.time())[0] and 0x5A in os.read(master, 64):
            return True
    return False


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument('link')
    parser.add_argument('history')
    parser.add_argument('live', nargs='*', default=['2.5:12.5'])
    parser.add_argument('--interval', type=float, default=5)
    args = parser.parse_args()

    with open(args.history) as f:
        history = [frame(0x59, datetime.datetime.fromisoformat(row[0].strip()), row[1], row[2])
                   for row in csv.reader(f) if row]
    live = [reading.split(':') for reading in args.live]

    master, slave = pty.openpty()
    tty.setraw(slave)
    if os.path.lexists(args.link):
        os.remove(args.link)
    os.symlink(os.ttyname(slave), args.link)
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
    try:
        while True:
            print('identifying on', args.link, flush=True)
            while True:
                if not unread(slave):
                    os.write(master, IDENTIFICATION)
                if answered(master, 1):
                    break
            os.write(master, b''.join(history))
            print('sent', len(history), 'history frames', flush=True)
            n = 0
            time.sleep(args.interval)
            while not unread(slave):
                amps, tariff = live[n % len(live)]
                os.write(master, frame(0x51, datetime.datetime.now(datetime.timezone.utc), amps, tariff))
                print('sent live reading', amps, 'A', tariff, flush=True)
                n += 1
                time.sleep(args.interval)
    finally:
        os.remove(args.link)


if __name__ == '__main__':
    main()
